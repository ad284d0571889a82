/*
 * Hosts a camera view inside a React Native view and starts the makeup pipeline in two async
 * steps. First MakeupCam is created on the CameraView, then a VtoApplier is created from it. Each
 * outcome is passed to MakeupCamManager as a load status with this view. After both succeed, a
 * headless RootFragment is added to the current activity. Its lifecycle forwards to MakeupCam and
 * posts start and stop messages to a CameraHandler on its own thread. That handler opens the front
 * camera and sends each preview frame to MakeupCam. Detaching the view removes the fragment again.
 */
package com.lantezo.wrapper

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReactContext
import com.renvivel.perfectlib.CameraFrame
import com.renvivel.perfectlib.CameraView
import com.renvivel.perfectlib.MakeupCam
import com.renvivel.perfectlib.VtoApplier
import java.io.IOException

/**
 * This view hosts a CameraView for the React Native view layer.
 */
internal class MakeupCamView(context: Context) : FrameLayout(context) {
    /**
     * Assigned in the MakeupCam success callback. RootFragment is committed only after the later
     * VtoApplier success, so every fragment callback that reads this field sees it set.
     */
    lateinit var makeupCam: MakeupCam
    /**
     * Set only on VtoApplier success; nothing in this file reads it.
     */
    lateinit var applier: VtoApplier
    /**
     * Load status: 1 before any result, 2 after both creations succeed, 0 after either fails. Each
     * change to 0 or 2 is passed to MakeupCamManager together with this view.
     */
    var loadStatus: Int = 1

    init {
        val cameraView = CameraView(context)

        // Hidden until the applier has been created.
        cameraView.visibility = View.INVISIBLE
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(cameraView, lp)
        // The VtoApplier is created inside MakeupCam's success callback because it needs the
        // finished MakeupCam. A MakeupCam failure therefore never reaches the applier step.
        val createCallback = object : MakeupCam.CreateCallback {
            override fun onSuccess(makeupCam: MakeupCam) {
                this@MakeupCamView.makeupCam = makeupCam
                VtoApplier.create(
                        makeupCam, object : VtoApplier.CreateCallback {
                    override fun onSuccess(vtoApplier: VtoApplier) {
                        this@MakeupCamView.applier = vtoApplier
                        // The camera is made visible and the fragment committed before status 2 is
                        // reported. Listeners thus see success only once the camera lifecycle has
                        // been scheduled.
                        cameraView.visibility = View.VISIBLE
                        commitRootFragment()
                        loadStatus = 2
                        MakeupCamManager.sendOnLoadStatusChangeEvent(this@MakeupCamView, loadStatus)
                    }

                    override fun onFailure(throwable: Throwable) {
                        val text = "VtoApplier create failed. throwable=$throwable"
                        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
                        loadStatus = 0
                        MakeupCamManager.sendOnLoadStatusChangeEvent(this@MakeupCamView, loadStatus)
                    }
                })
            }

            override fun onFailure(throwable: Throwable) {
                val text = "MakeupCam create failed. throwable=$throwable"
                Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
                loadStatus = 0
                MakeupCamManager.sendOnLoadStatusChangeEvent(this@MakeupCamView, loadStatus)
            }
        }
        try {
            MakeupCam.create(cameraView, createCallback)
        } catch (e: IllegalStateException) {
            // Without an initialised SDK (PerfectLib.init not done, or its licence refused)
            // create throws at once; the view ends in its failure path instead.
            createCallback.onFailure(e)
        }
    }

    /**
     * Assumes the view's context is a ReactContext; any other context makes the cast throw. With
     * no current activity nothing is added, and the camera is never started. Container id 0 adds
     * the fragment without a view container. The tag is the one onDetachedFromWindow searches for.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    fun commitRootFragment() {
        val reactNativeContext = context as ReactContext
        val activity = reactNativeContext.currentActivity as FragmentActivity?
        if (activity != null) {
            val rootFragment = RootFragment().apply {
                rootLayout = this@MakeupCamView
            }
            activity.supportFragmentManager.beginTransaction()
                    .add(0, rootFragment, "MakeupCamViewRootFragment")
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Removing the tagged fragment drives it through onPause, onStop and onDestroy. That stops the
     * camera, ends MakeupCam's lifecycle and quits the camera thread. No fragment is removed if
     * there is no current activity or no fragment with that tag.
     */
    override fun onDetachedFromWindow() {
        val reactNativeContext = context as ReactContext
        val activity = reactNativeContext.currentActivity as FragmentActivity?
        if (activity != null) {
            val rootFragment = activity.supportFragmentManager.findFragmentByTag("MakeupCamViewRootFragment")
            if (rootFragment != null) {
                activity.supportFragmentManager.beginTransaction()
                        .remove(rootFragment)
                        .commitAllowingStateLoss()
            }
        }

        super.onDetachedFromWindow()
    }

    /**
     * A headless fragment that mirrors the host activity's lifecycle into MakeupCam. It must have
     * rootLayout set before it is added.
     */
    class RootFragment : Fragment() {
        lateinit var rootLayout: MakeupCamView
        private lateinit var cameraLooper: Looper
        private lateinit var cameraHandler: CameraHandler

        override fun onDestroyView() {
            // Removes every child of the host view, the CameraView included, so the view is empty
            // once the fragment's view is destroyed.
            rootLayout.removeAllViews()
            super.onDestroyView()
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Each onActivityCreated starts a fresh HandlerThread; onDestroy quits its looper.
            cameraLooper = createLooper()
            cameraHandler = CameraHandler(rootLayout.makeupCam, cameraLooper)

            rootLayout.makeupCam.onCreated()
        }

        override fun onStart() {
            super.onStart()
            rootLayout.makeupCam.onStarted()
        }

        override fun onResume() {
            super.onResume()
            rootLayout.makeupCam.onResumed()
            // Camera opening is posted to the camera thread rather than run here on the main
            // thread. The handler runs messages in order, so a later stop always follows this
            // start.
            cameraHandler.obtainMessage(CameraHandler.MSG_CODE_START_CAMERA).sendToTarget()
        }

        override fun onPause() {
            // The stop is queued before MakeupCam.onPaused runs, but it executes later on the
            // camera thread. It runs after any pending start message.
            cameraHandler.sendEmptyMessage(CameraHandler.MSG_CODE_STOP_CAMERA)
            rootLayout.makeupCam.onPaused()
            super.onPause()
        }

        override fun onStop() {
            rootLayout.makeupCam.onStopped()
            super.onStop()
        }

        override fun onDestroy() {
            rootLayout.makeupCam.onDestroyed()
            // quitSafely still delivers messages already due, such as the stop queued in onPause,
            // before the thread ends.
            cameraLooper.quitSafely()
            super.onDestroy()
        }

        private fun createLooper(): Looper {
            val thread = HandlerThread("CameraHandlerThread")
            thread.start()
            return thread.looper
        }

        companion object {
        }
    }

    /**
     * Turns camera preview callbacks into CameraFrames. The size is read once at construction, so
     * every frame is tagged with the preview size that was in effect when the callback was made.
     */
    private class CameraPreviewCallback(
            private val makeupCam: MakeupCam,
            cameraPreviewSize: Camera.Size
    ) : Camera.PreviewCallback {
        private val previewWidth = cameraPreviewSize.width
        private val previewHeight = cameraPreviewSize.height

        private var isFirstFrame = true

        override fun onPreviewFrame(bytes: ByteArray?, camera: Camera) {
            // A null buffer is dropped without clearing the first-frame flag, so the flag stays on
            // the first frame that actually reaches MakeupCam.
            bytes ?: return

            val cameraFrame = CameraFrame(
                    bytes, previewWidth, previewHeight, isFirstFrame)
            makeupCam.sendCameraBuffer(cameraFrame)
            isFirstFrame = false
        }
    }

    /**
     * Owns the camera and its texture. Both fields are touched only from handleMessage, and so
     * only on the looper thread.
     */
    private class CameraHandler(
            private val makeupCam: MakeupCam,
            looper: Looper
    ) : Handler(looper) {
        private var camera: Camera? = null
        private var surfaceTexture: SurfaceTexture? = null

        override fun handleMessage(msg: Message) {
            // A start opens the camera and then begins its preview; any message code other than
            // the two defined ones is ignored.
            when (msg.what) {
                MSG_CODE_START_CAMERA -> {
                    startCamera()
                    startPreview()
                }
                MSG_CODE_STOP_CAMERA -> {
                    stopCamera()
                }
            }
        }

        private fun startPreview() {
            Log.d(TAG, "[startPreview]")
            val currentCamera = camera
            // Camera is null when startCamera failed; the preview step then does nothing. Errors
            // from starting preview or autofocus are only logged.
            if (currentCamera != null) {
                try {
                    currentCamera.startPreview()
                    Log.d(TAG, "[startPreview] start preview done")
                    currentCamera.autoFocus(autoFocusCallback)
                    Log.d(TAG, "[startPreview] auto focus done")
                } catch (e: Throwable) {
                    Log.e(TAG, "[startPreview]", e)
                }

            }

        }

        /**
         * Opens the front-facing camera, or camera 0 if none faces front, then tries preview sizes
         * from largest to smallest. The size actually set is read back for both the frame callback
         * and onCameraOpened. On any error the opened camera is released and the field ends up
         * null.
         */
        private fun startCamera() {
            Log.d(TAG, "[startCamera]")
            var createdCamera: Camera? = null
            try {

                val cameraId = getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                createdCamera = Camera.open(cameraId)
                if (createdCamera != null) {
                    // Example: a device listing 960x720 and 640x480 but not 1280x960 fails the
                    // first try and succeeds on the second, so the third is skipped. If none
                    // match, the camera keeps its default preview size.
                    if (!tryToSetPreviewSize(createdCamera, 1280, 960)) {
                        if (!tryToSetPreviewSize(createdCamera, 960, 720)) {
                            tryToSetPreviewSize(createdCamera, 640, 480)
                        }

                    }

                    val cameraPreviewSize = createdCamera.parameters.previewSize
                    createdCamera.setPreviewCallback(CameraPreviewCallback(makeupCam, cameraPreviewSize))

                    // Preview frames go to an offscreen texture.
                    surfaceTexture = SurfaceTexture(10)
                    createdCamera.setPreviewTexture(surfaceTexture)

                    val cameraInfo = Camera.CameraInfo()
                    Camera.getCameraInfo(cameraId, cameraInfo)
                    // Can be false when getCameraId found no front camera and fell back to id 0.
                    val isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    makeupCam.onCameraOpened(isFrontCamera, cameraInfo.orientation,
                            cameraPreviewSize.width, cameraPreviewSize.height)

                    tryToSetAutoFocus(createdCamera)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "[startCamera] with error.", e)
                createdCamera?.release()
                createdCamera = null
            }

            this.camera = createdCamera
        }

        /**
         * Sets the size only on an exact width and height match in the supported list and returns
         * true. Otherwise it leaves the parameters unchanged, logs the current size and returns
         * false.
         */
        private fun tryToSetPreviewSize(camera: Camera, expectedWidth: Int, expectedHeight: Int): Boolean {
            val parameters = camera.parameters
            val supportedPreviewSizeList = parameters.supportedPreviewSizes
            for (supportSize in supportedPreviewSizeList) {
                if (expectedWidth == supportSize.width && expectedHeight == supportSize.height) {
                    parameters.setPreviewSize(expectedWidth, expectedHeight)
                    camera.parameters = parameters
                    Log.d(TAG, "Camera preview size, width=$expectedWidth, height=$expectedHeight")
                    return true
                }
            }

            val supportedPreviewSize = parameters.previewSize
            Log.d(TAG, "Camera preview size, width=" + supportedPreviewSize.width + ", height=" + supportedPreviewSize.height)
            return false
        }

        private fun tryToSetAutoFocus(camera: Camera) {
            val parameters = camera.parameters
            val supportedFocusModes = parameters.supportedFocusModes
            // Plain auto focus is preferred over continuous-picture mode. The parameters are
            // written back even when neither mode is supported.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                Log.d("[tryToSetAutoFocus]", "set focus mode: Camera.Parameters.FOCUS_MODE_AUTO")
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                Log.d("[tryToSetAutoFocus]", "set focus mode: Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE")
            } else {
                Log.d("[tryToSetAutoFocus]", "not supported.")
            }

            camera.parameters = parameters
        }

        private fun stopCamera() {
            Log.d(TAG, "[stopCamera]")
            val currentCamera = camera
            // With no open camera, only the field is cleared. Otherwise the preview is stopped and
            // the texture and frame callback are detached before release, so no frames arrive
            // after this point.
            if (currentCamera != null) {
                currentCamera.stopPreview()
                surfaceTexture = null
                try {
                    currentCamera.setPreviewTexture(null)
                } catch (e: IOException) {
                    Log.e(TAG, "setPreviewTexture", e)
                }

                currentCamera.setPreviewCallback(null)
                currentCamera.release()
            }

            camera = null
        }

        private val autoFocusCallback = Camera.AutoFocusCallback { success, _ -> Log.d(TAG, "[Camera.AutoFocusCallback] success=$success") }

        companion object {
            private const val TAG = "CameraHandler"

            /**
             * Message codes for the `what` field handled by handleMessage.
             */
            val MSG_CODE_START_CAMERA = 1
            val MSG_CODE_STOP_CAMERA = 2

            /**
             * Returns the first camera id whose facing matches. It returns 0 when none matches,
             * including when the device reports no cameras.
             */
            private fun getCameraId(face: Int): Int {
                val cameraInfo = Camera.CameraInfo()
                val numberOfCameras = Camera.getNumberOfCameras()
                for (i in 0 until numberOfCameras) {
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == face) {
                        return i
                    }
                }

                return 0
            }
        }
    }
}
