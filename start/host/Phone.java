package host;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The phone's part that Robolectric leaves out: it creates the content providers that the manifest
 * declares (Picasso's PicassoProvider gives Picasso its context), as Android does at start.
 */
public final class Phone {

    private Phone() {
    }

    public static void createProviders() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        // A new process starts with FileProvider's roots uncached; Robolectric keeps statics from
        // the test before, whose app directories were other ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ContentProviderController.of(Class.forName(provider.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance())
                    .create(provider);
        }
    }
}
