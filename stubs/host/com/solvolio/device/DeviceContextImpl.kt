// Stand-in for the device's service binding, used by DeviceDriver and the job tests: bindService reaches a service the
// manifest declares (created once, its onBind binder handed over), and is refused (false, no callback) for
// one it doesn't declare, as the system does. Robolectric alone would call onServiceConnected with null.
// startService hands the intent to that same service's onStartCommand on the main thread, as the system does.
package com.solvolio.device

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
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
        val binder = service(component, intent).let { binders.getOrPut(component) { it.onBind(intent) } }
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
        return super.bindService(intent, conn, flags)
    }

    @Implementation
    override fun startService(intent: Intent): ComponentName? {
        val info = RuntimeEnvironment.getApplication().packageManager.resolveService(intent, 0)?.serviceInfo
            ?: return super.startService(intent)
        val component = ComponentName(info.packageName, info.name)
        Handler(Looper.getMainLooper()).post { service(component, intent).onStartCommand(intent, 0, ++startIds) }
        return component
    }

    companion object {
        private val binders = HashMap<ComponentName, IBinder?>()
        private val services = HashMap<ComponentName, Service>()
        private var startIds = 0

        private var device: Any? = null

        /** One set of running services per device (application): a later test's app starts its own. */
        private fun service(component: ComponentName, intent: Intent): Service {
            if (device !== RuntimeEnvironment.getApplication()) { services.clear(); binders.clear(); device = RuntimeEnvironment.getApplication() }
            services[component]?.let { return it }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(component.className) as Class<out Service>
            println("--- system: create service ${cls.simpleName}")
            // Known before onCreate, whose main-looper work may bind to it again.
            val controller = Robolectric.buildService(cls, intent)
            services[component] = controller.get()
            return controller.create().get()
        }
    }
}
