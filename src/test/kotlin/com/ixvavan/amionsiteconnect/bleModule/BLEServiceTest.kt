/*
 * Creates BLEService under Robolectric and connects it to a shadow remote device. It then plays
 * the device's part through the GATT callback the service registered. Writes are observed by
 * swapping in a wrapping callback. Notifications are injected by setting the characteristic value
 * and calling onCharacteristicChanged directly. Every ACTION_DATA_AVAILABLE local broadcast is
 * collected into frames, so the tests compare whole frames with what reply builds.
 */
package com.ixvavan.amionsiteconnect.bleModule

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 15: BLEService's chunked writes and its reassembly of notifications into frames. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class BLEServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(BLEService::class.java).create().get()
    private lateinit var gatt: BluetoothGatt
    private lateinit var callback: BluetoothGattCallback
    private val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(),
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val frames = ArrayList<ByteArray>()

    @Before
    fun connect() {
        // Gives the characteristic a parent service, as characteristics from a real GATT have.
        BluetoothGattService(UUID.randomUUID(), 0).addCharacteristic(characteristic)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The shadow adapter is enabled before the service initializes and connects.
        shadowOf(adapter).setEnabled(true)
        service.initialize()
        service.connect("00:11:22:33:44:66")
        // single() also asserts that connect opened exactly one GATT connection.
        gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:66")).bluetoothGatts.single()
        callback = shadowOf(gatt).gattCallback
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast carries one complete frame in EXTRA_DATA.
                frames.add(intent.getByteArrayExtra("EXTRA_DATA")!!)
            }
        }, IntentFilter("ACTION_DATA_AVAILABLE"))
    }

    private fun notify(vararg chunks: ByteArray) {
        for (chunk in chunks) {
            characteristic.value = chunk
            callback.onCharacteristicChanged(gatt, characteristic)
        }
        // LocalBroadcastManager delivers through the main looper, so the looper is drained before
        // frames is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun writesGoOutInChunksAndNotificationsAreJoinedIntoFrames() {
        val chunks = ArrayList<Int>()
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                chunks.add(c.value.size)
                // Records each chunk's size, then forwards to the service's own callback so the
                // write sequence can continue.
                callback.onCharacteristicWrite(g, c, status)
            }
        })
        characteristic.value = ByteArray(45)
        service.writeCharacteristic(characteristic)
        // 45 bytes go out as 20, 20 and 5.
        assertEquals(listOf(20, 20, 5), chunks)

        val frame = reply('C'.code, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
        // A 25-byte frame split after 20 bytes must come out as one frame equal to the input.
        notify(frame.copyOfRange(0, 20), frame.copyOfRange(20, 25))
        assertArrayEquals(frame, frames.single())
    }

    @Test
    fun reassemblyResynchronisesOnTheNextStart() {
        val frame = reply('C'.code, 0)
        // bytes before '+' are dropped
        notify(byteArrayOf(1, 2, 3) + frame)
        // a '+' announcing more than 600 bytes is a false start
        notify(byteArrayOf('+'.code.toByte(), 0, 0, 0, 0, 0x59, 0x02) + frame)
        // so is one announcing no more than the header
        notify(byteArrayOf('+'.code.toByte(), 0, 0, 0, 0, 14, 0) + frame)
        // a frame with a bad checksum is not broadcast, and does not hold back the next one
        notify(frame.copyOf().also { it[14] = 9 }, frame)
        // Each of the four notify calls holds one good frame after noise, so four equal frames
        // must appear.
        assertEquals(4, frames.size)
        frames.forEach { assertArrayEquals(frame, it) }
    }

    @Test
    fun aGapOfOverOnePointTwoSecondsDropsAPartialFrame() {
        val frame = reply('C'.code, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
        notify(frame.copyOfRange(0, 20))
        // A real sleep of 1300 ms passes the 1.2-second limit. The held 20 bytes are dropped, and
        // the 5-byte tail alone makes no frame.
        Thread.sleep(1300)
        notify(frame.copyOfRange(20, 25))
        assertEquals(0, frames.size)
        notify(frame.copyOfRange(0, 20))
        // 300 ms stays within the limit, so the two parts join.
        Thread.sleep(300)
        notify(frame.copyOfRange(20, 25))
        assertArrayEquals(frame, frames.single())
    }
}
