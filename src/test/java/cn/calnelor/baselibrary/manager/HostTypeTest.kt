/*
 * Runs the host-type helper with its debug gate closed: initialising keeps the Real host, writes
 * no saved file and leaves the bound view without long-click. Calling the toggle listener directly
 * still switches to Debug, serialises that value into the downloads file and toasts the new host.
 */
package cn.calnelor.baselibrary.manager

import android.os.Environment
import android.view.View
import cn.calnelor.baselibrary.Const
import com.rennono.seller.SellerTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.ObjectInputStream

/** The debug host switch, inert while Const.DEBUG is false. */
class HostTypeTest : SellerTestBase() {

    @Test
    fun hostSwitchStaysInertAndItsToggleSavesTheNextHost() {
        val saved = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "HostType.obj")
        HostTypeHelper.initHostType(app)
        assertEquals(Const.HostType.Real, Const.HOST_TYPE)
        assertFalse(saved.exists())
        val view = View(app)
        HostTypeHelper.bindHostContextView(view)
        assertFalse(view.isLongClickable)

        try {
            HostTypeToggleListener().onLongClick(view)
            assertEquals(Const.HostType.Debug, Const.HOST_TYPE)
            assertEquals(Const.HostType.Debug, ObjectInputStream(saved.inputStream()).use { it.readObject() })
            assertEquals("Debug\r\n192.168.1.100\r\n重启后生效", ShadowToast.getTextOfLatestToast())
        } finally {
            // Const.HOST_TYPE is shared static state, so it is put back to Real even when an
            // assertion fails; later tests would otherwise run against Debug.
            Const.HOST_TYPE = Const.HostType.Real
        }
    }
}
