/*
 * Checks each public static ResourceIds field named resource followed by digits. Its value must
 * equal the R.id field of the same name, and the runtime resources must map that value back to the
 * same entry name. A count of checked fields guards the loop from passing vacuously.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.zentelor.android.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The numeric ids that the code names keep their values: each ResourceIds.resourceNNN is an id
 * resource of the linked package with that very number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedResourceIdsTest {

    @Test
    public void everyNumericIdIsPinnedAtItsValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int pinned = 0;
        for (Field field : ResourceIds.class.getFields()) {
            // Fields such as toastUndoButton fail the name pattern and are not checked here.
            if (!Modifier.isStatic(field.getModifiers()) || !field.getName().matches("resource\\d+")) {
                continue;
            }
            int value = field.getInt(null);
            // getField throws if R.id has no field of this name, which also fails the test.
            assertEquals(field.getName(), value, R.id.class.getField(field.getName()).getInt(null));
            assertEquals(field.getName(), context.getResources().getResourceEntryName(value));
            pinned++;
        }
        // Keeps a broken filter that matches nothing, or few fields, from passing.
        assertTrue(pinned > 300);
    }
}
