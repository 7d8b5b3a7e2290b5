package com.calvodex.sdp.ondemand

import android.content.Context
import android.content.RestrictionsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle

import com.calvodex.sdp.ondemand.login.activity.LoginActivity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import standin.AccountsServer
import standin.ApiServer

/**
 * The app's start under Robolectric, its host here: brings up the stand-in servers on loopback,
 * points the settings at them, boots AppDelegate and the launcher activity from the manifest, and
 * writes a picture of the login screen to target/login-screen.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val accounts = AccountsServer().start()
        val api = ApiServer(accounts).start()
        val app = RuntimeEnvironment.getApplication() as AppDelegate
        app.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE).edit()
            .putString("account_server", accounts.url)
            .putString("domain_url", api.url)
            .commit()
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
        app.onCreate()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/login-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Login screen of ${launcher.component!!.className}, pointed at ${api.url}: $file")
        api.stop()
        accounts.stop()
    }
}
