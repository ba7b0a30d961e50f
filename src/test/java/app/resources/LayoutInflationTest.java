package app.resources;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.zentelor.android.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;

/**
 * Every layout of the app (src/main/res/layout) inflates under the app's theme, within the running app
 * (its views look up what they need in Koin), so each screen can show.
 */
public class LayoutInflationTest extends AppTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            // a <merge> layout needs the parent it is merged into
            boolean merge = new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<merge");
            count++;
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), merge);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(name + ": " + cause);
            }
        }
        assertTrue(count + " layouts; failed: " + failures, failures.isEmpty());
    }
}
