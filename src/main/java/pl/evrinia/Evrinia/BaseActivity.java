package pl.evrinia.Evrinia;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sets layout() and runs bindViews() inside onCreate, so a subclass can use its views right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        bindViews();

        Integer target = getInsetsTarget();
        if (target != null) {
            // The named view is padded by the system bars so its content stays clear of them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(target), (view, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            });
        }
    }

    public abstract int layout();

    public abstract void bindViews();

    /**
     * Id of the view padded by the system-bar insets, or null for none.
     */
    @Nullable
    public Integer getInsetsTarget() {
        return null;
    }
}
