/*
 * Gives every screen one overridable setupView hook that runs right after the framework's
 * onCreate, on each creation, including recreation.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. onCreate calls setupView before the subclass sets its content, so a
 * subclass sets up its window there.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    public void setupView() {
    }
}
