package app.ids;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;

/** A resource pinned in public.xml resolves by the number that its app.ids constant gives. */
@RunWith(AppTestRunner.class)
public class PinnedResourcesTest {
    @Test
    public void stringResolvesByItsAppIdsNumber() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2131755720, StringResources.app_name);
        assertEquals("Fenvotor", context.getString(StringResources.app_name));
    }
}
