package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every screen passes its layout here, and onCreate shows it.
 */
public class BaseActivity extends AppCompatActivity {
    private final int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }
}
