package com.belrenia.headache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app as Android's launcher does, with the stand-in
 * backend running, and writes what the user sees to target/: the first-run disclaimer, then the
 * screen behind it once agreed to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * Writes two PNGs to target/: the disclaimer, then the screen behind it after agreeing.
     */
    @Test
    public void start() throws Exception {
        AppTester.startBackend();
        MainActivity main = AppTester.launch();
        // Wait until the screen behind the disclaimer has a view, so it appears in the first
        // picture.
        AppTester.waitFor(() -> AppTester.current(main).getView() != null);
        save(AppTester.alert().getWindow().getDecorView(), "target/start-disclaimer.png");
        AppTester.agree();
        save(main.getWindow().getDecorView(), "target/start-screen.png");
    }

    static void save(View view, String file) throws Exception {
        // Measured at its current size so drawing uses the laid-out dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // Robolectric draws no frames, so the views of replaced fragments would stay as if still
        // sliding out; a device drops them once their animation ends.
        View fragments = view.findViewById(R.id.fl_fragment);
        if (fragments != null) {
            ((ViewGroup) fragments).clearDisappearingChildren();
        }
        // target/ must already exist, or the FileOutputStream below throws. The quality of 100
        // does not matter for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
