package gh.cloneconf.apkpurer

import android.app.Application
import android.content.Intent
import android.os.Process
import com.squareup.picasso.Picasso

class ApkpurerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Picasso keeps one instance a process; its own start-up provider is not relied on.
        if (picasso == null) {
            picasso = Picasso.Builder(this).build().also { Picasso.setSingletonInstance(it) }
        }
        // A crash opens the crash screen with its stack trace, then ends this process.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            startActivity(Intent(this, CrashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("msg", e.stackTraceToString()))
            Process.killProcess(Process.myPid())
        }
    }

    companion object {
        /**
         * Static, so Robolectric's fresh Application for each test in one JVM doesn't call
         * setSingletonInstance twice, which Picasso rejects once a singleton is set.
         */
        private var picasso: Picasso? = null
    }
}
