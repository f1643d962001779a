package tmp;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.Robolectric;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
  @Test public void ok() {
    assertEquals("CT Fit Pro", RuntimeEnvironment.getApplication().getString(com.cylatec.ctfitpro.R.string.app_name));
    AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    assertNotNull(a);
  }
}
