/*
 * Keeps one process-wide list of live activities: lifecycle callbacks registered in onCreate add
 * each activity created afterwards and remove it once it is destroyed. exit() finishes whatever
 * the list holds at that moment.
 */
package cn.calnelor.baselibrary

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps every open screen so that exit() can end them all.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        /**
         * Lives in the companion, so one list serves the whole process and exit() can be called
         * without an instance.
         */
        private val activities = ArrayList<Activity>()

        fun exit() {
            // Walks a copy so that removals made by onActivityDestroyed cannot change the list
            // during the loop.
            ArrayList(activities).forEach { it.finish() }
        }
    }
}
