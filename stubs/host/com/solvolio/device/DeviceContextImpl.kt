// Stand-in for the device's service binding, used by DeviceDriver only: bindService reaches a service the
// manifest declares (created once, its onBind binder handed over), and is refused (false, no callback) for
// one it doesn't declare, as the system does. Robolectric alone would call onServiceConnected with null.
package com.solvolio.device

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

@Implements(className = ShadowContextImpl.CLASS_NAME)
class DeviceContextImpl : ShadowContextImpl() {
    @Implementation
    override fun bindService(intent: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveService(intent, 0)?.serviceInfo
        if (info == null) {
            println("--- system: bindService refused, no such service in the manifest: ${intent.component?.className ?: intent}")
            return false
        }
        val component = ComponentName(info.packageName, info.name)
        val binder = binders.getOrPut(component) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<out Service>
            println("--- system: create service ${cls.simpleName}")
            Robolectric.buildService(cls, intent).create().get().onBind(intent)
        }
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
        return super.bindService(intent, conn, flags)
    }

    companion object {
        private val binders = HashMap<ComponentName, IBinder?>()
    }
}
