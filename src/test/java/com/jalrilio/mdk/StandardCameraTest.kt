/*
 * Exercises Cassandra's camera against Robolectric's shadow cameras. Preparing a TextureView opens
 * the back camera and forwards preview frames. Orientation and torch changes reach the open
 * camera. Switching side releases the back camera and opens the front one. A picture is delivered
 * with its size, and terminate releases the camera. The camera work completes later than the calls
 * that start it, so the test polls with waitFor and reads the open camera from Cassandra's private
 * session field by reflection. The frame callback and orientation are set before prepare.
 */
package com.jalrilio.mdk

import android.app.Application
import android.hardware.Camera
import android.view.TextureView
import com.jalrilio.mdk.cassandra.Cassandra
import com.jalrilio.mdk.cassandra.camera.CameraSide
import com.jalrilio.mdk.cassandra.configurator.orientation.FixedDisplayOrientationConfigurator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandardCameraTest {
    /** A back camera 0 that can't mute its shutter and a front camera 1 that can; both have torch and video focus. */
    private fun installCameras() {
        // Only camera 1 is marked able to disable its shutter sound, and the later check that the
        // front camera's shutter sound is off relies on this.
        for ((id, facing) in listOf(0 to Camera.CameraInfo.CAMERA_FACING_BACK, 1 to Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing; canDisableShutterSound = id == 1 })
            val camera = Camera.open(id)
            // Continuous-video focus and off/torch flash are the modes offered, which lets
            // setFlash(true) below put the camera in torch mode.
            shadowOf(camera.parameters).setSupportedFocusModes("continuous-video")
            shadowOf(camera.parameters).setSupportedFlashModes("off", "torch")
            camera.release()
        }
    }

    @Test
    fun preparesSwitchesSidesLightsAndTakesAPicture() {
        installCameras()
        val cassandra = Cassandra.getCamera()
        val view = TextureView(RuntimeEnvironment.getApplication())
        // Reads session.camera from Cassandra by reflection; null means no camera is open yet.
        fun opened(): Camera? = getField<Any?>(cassandra, "session")?.let { getField<Camera>(it, "camera") }
        val frames = mutableListOf<String>()
        cassandra.setFrameCallback { frame, w, h, stride -> frames += "${frame.size} $w $h $stride" }
        cassandra.setDisplayOrientation(FixedDisplayOrientationConfigurator(90))
        cassandra.prepare(view)
        waitFor { opened() != null }
        val back = opened()!!
        // A 640 × 480 NV21 buffer has 640 × 480 × 3 / 2 = 460800 bytes. The callback must report
        // that size, width 640, height 480 and a stride equal to the width.
        shadowOf(back).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        assertEquals(listOf("460800 640 480 640"), frames)

        // Switching to 0 and back to 90 must leave the camera's display orientation at 90, the
        // last value set.
        cassandra.setDisplayOrientation(FixedDisplayOrientationConfigurator(0))
        cassandra.setDisplayOrientation(FixedDisplayOrientationConfigurator(90))
        cassandra.setFlash(true)
        waitFor { back.parameters.flashMode == "torch" }
        assertEquals(90, shadowOf(back).displayOrientation)

        cassandra.setSide(view, CameraSide.FRONT)
        waitFor { opened() !== back && opened() != null }
        val front = opened()!!
        // The switch must both open camera id 1 and release the back camera.
        assertEquals(1 to true, ShadowCamera.getLastOpenedCameraId() to shadowOf(back).isReleased)
        assertEquals(CameraSide.FRONT, cassandra.side)

        val pictures = mutableListOf<String>()
        cassandra.takePicture { jpeg, w, h -> pictures += "${jpeg.size} $w $h" }
        // Polling the shadow's private mJpegCallback field shows when the picture request has
        // reached the front camera.
        waitFor { getField<Camera.PictureCallback?>(front, "mJpegCallback") != null }
        assertFalse(shadowOf(front).isShutterSoundEnabled)
        // Firing the JPEG callback by hand with 7 bytes must deliver that byte count together with
        // a width and height of 800 by 600.
        getField<Camera.PictureCallback>(front, "mJpegCallback").onPictureTaken(ByteArray(7), front)
        assertEquals(listOf("7 800 600"), pictures)
        cassandra.terminate(view)
        waitFor { shadowOf(front).isReleased }
    }
}
