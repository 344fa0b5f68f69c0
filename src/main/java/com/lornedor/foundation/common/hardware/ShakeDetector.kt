/*
 * Turns accelerometer readings into shake events and notifies a registered listener. Each reading
 * is converted to g-force, and readings above a threshold count as shakes. Shakes closer than 500
 * ms apart are ignored, and a gap of over 3000 ms restarts the count.
 */
package com.lornedor.foundation.common.hardware

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {
    private var listener: OnShakeListener? = null
    private var shakeCount = 0
    private var lastShakeTime: Long = 0
    private var threshold = 2.7f
    private var shakeIntervalMillis = 500
    private var resetTimeoutMillis = 3000

    fun setOnShakeListener(listener: OnShakeListener?) {
        this.listener = listener
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (listener != null) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val gX = x / SensorManager.GRAVITY_EARTH
            val gY = y / SensorManager.GRAVITY_EARTH
            val gZ = z / SensorManager.GRAVITY_EARTH

            // Magnitude in units of gravity: a device at rest reads about 1.0, so the 2.7
            // threshold needs a hard jolt.
            val gForce = sqrt((gX * gX + gY * gY + gZ * gZ).toDouble()).toFloat()

            if (gForce > threshold) {
                val now = System.currentTimeMillis()

                //  ignore shake events too close to each other
                if (lastShakeTime + shakeIntervalMillis > now) {
                    return
                }

                //  reset count if too long since last shake
                if (lastShakeTime + resetTimeoutMillis < now) {
                    shakeCount = 0
                }

                lastShakeTime = now
                shakeCount++
                if (shakeCount == 1) {
                    listener?.onShake(shakeCount)
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    fun interface OnShakeListener {
        fun onShake(count: Int)
    }
}
