/*
 * Stand-in for the controller, a device that can't be had here. On Robolectric's Bluetooth shadows
 * it advertises, takes the app's GATT connection, offers service 0000ffe0 / characteristic
 * 0000ffe1, puts the frames the app writes back together, checks them and answers from its own
 * state through the app's notification path, in 20-byte chunks. Not part of the app.
 *
 * Frames, both ways: '+', device id low byte first at 1..4, whole length at 5..6, message id at 7,
 * date and time at 8..12, opcode at 13, data from 14, and the XOR of all bytes before it last.
 */
package stubs

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.UUID
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
class Controller(context: Context, val id: Int = 1234, val address: String = "00:11:22:33:44:55") {

    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val handler = Handler(Looper.getMainLooper())

    private val characteristic = BluetoothGattCharacteristic(
        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val service = BluetoothGattService(
        UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY
    ).apply { addCharacteristic(characteristic) }

    // Its own state
    var rssi = -60
    var resets = 0
    private val versionMajor = 31
    private val versionMinor = 12
    private val simId = "8997201000012345678"
    private val imei = "356938035643809"
    private val apn = "internet.example"
    private val operator = "Example Mobile"
    private val lac = 1201
    private val cid = 2_345_678
    private var commConfig: ByteArray = initialCommConfig()
    /** Sensor-log entries: seconds since 2004, temperature, supply voltage and 34 readings. */
    val sensorEntries = (0 until 5).map { n ->
        intArrayOf(600_000_000 + 60 * n, 215 + n, 1200 - n) + IntArray(34) { 100 * n + it }
    }.toMutableList()
    /** Offline-log records: value size in bytes, seconds since 2004, and tag/value pairs. */
    val offlineRecords = (0 until 5).map { n ->
        Triple(if (n % 2 == 0) 2 else 4, 600_100_000 + 3600 * (4 - n), listOf(1 to 1000 + n, 2 to n))
    }.toMutableList()
    private var sensorAcked = 0
    private var debugCount = 0
    private var msgId: Byte = 0
    private val batches = HashMap<Byte, Int>()

    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val rx = ByteArrayOutputStream()

    private val advert = every {
        adapter.bluetoothLeScanner?.let { scanner ->
            val result = ScanResult(device, null, rssi, System.nanoTime())
            shadowOf(scanner).scanCallbacks.forEach {
                it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
    }
    private val debugOutput = every {
        debugCount++
        val text = "tick $debugCount rssi $rssi".toByteArray()
        reply(BLE, byteArrayOf(0, 9, debugCount.toByte(), (debugCount shr 8).toByte()) + text)
    }
    private val rssiReports = every { reply(BLE, byteArrayOf(0, 7, rssi.toByte())) }

    /** Runs the action now and then once a second, on the main looper, until removed. */
    private fun every(action: () -> Unit) = object : Runnable {
        override fun run() {
            action()
            handler.postDelayed(this, 1000)
        }
    }

    private fun start(task: Runnable, on: Boolean) {
        handler.removeCallbacks(task)
        if (on) handler.postDelayed(task, 1000)
    }

    init {
        shadowOf(device).setName("AM$id")
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Reports itself to every running scan, now and then once a second. */
    fun advertise() {
        handler.removeCallbacks(advert)
        handler.post(advert)
    }

    fun stopAdvertising() = handler.removeCallbacks(advert)

    /** The app called connectGatt: listen on its callback and bring the link up. */
    private fun accept(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        app = shadow.gattCallback
        gatt = newGatt
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(characteristic)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                app!!.onConnectionStateChange(g, status, newState)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app!!.onServicesDiscovered(g, status)

            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                app!!.onDescriptorWrite(g, d, status)

            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val chunk = c.value.copyOf()
                handler.post { receive(chunk) }
                app!!.onCharacteristicWrite(g, c, status)
            }
        })
        handler.post { shadow.notifyConnection(address) }
    }

    /** The link drops, as when the device goes out of range or resets. */
    fun dropLink() {
        start(debugOutput, false)
        start(rssiReports, false)
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    private fun receive(chunk: ByteArray) {
        rx.write(chunk)
        var buf = rx.toByteArray()
        while (true) {
            val start = buf.indexOf('+'.code.toByte())
            buf = if (start < 0) ByteArray(0) else buf.copyOfRange(start, buf.size)
            if (buf.size < 7) break
            val len = (buf[5].toInt() and 0xff) or ((buf[6].toInt() and 0xff) shl 8)
            if (len < 15 || len > 1500) {
                buf = buf.copyOfRange(1, buf.size)
                continue
            }
            if (buf.size < len) break
            val frame = buf.copyOfRange(0, len)
            buf = buf.copyOfRange(len, buf.size)
            if (frame.fold(0) { x, b -> x xor b.toInt() } and 0xff == 0) handle(frame)
        }
        rx.reset()
        rx.write(buf)
    }

    private fun handle(frame: ByteArray) {
        when (frame[13].toInt() and 0xff) {
            'c'.code -> reply('c'.code, byteArrayOf(0) + commConfig)
            's'.code -> reply('s'.code, status())
            'C'.code -> {
                commConfig = frame.copyOfRange(14, frame.size - 1)
                reply('C'.code, byteArrayOf(0))
            }
            BLE -> bleMessage(frame[14].toInt(), if (frame.size > 16) frame[15] else 0)
        }
    }

    private fun bleMessage(op: Int, value: Byte) {
        when (op) {
            0, 1 -> start(debugOutput, op == 1)
            6 -> start(rssiReports, value.toInt() == 1)
            2 -> sendSensorLog()
            3 -> batches.remove(value)?.let { n ->
                repeat(n) { sensorEntries.removeAt(0) }
                sensorAcked += n
            }
            4 -> sendOfflineLog()
            5 -> batches.remove(value)?.let { n ->
                repeat(n) { offlineRecords.removeAt(0) }
                if (offlineRecords.isNotEmpty()) sendOfflineLog()
            }
            8 -> if (value.toInt() == 90) {
                resets++
                dropLink()
            }
        }
    }

    private fun sendSensorLog() {
        val batch = sensorEntries.take(2)
        val data = Bytes().apply {
            add(0, 2, 1).int4(batch.firstOrNull()?.get(0) ?: 0).short2(batch.size)
            if (batch.isNotEmpty()) {
                // log size 36: 68 bytes of readings after the 8-byte head, entry type 1
                short2(36).short2(sensorAcked).add(1)
                batch.forEach { e -> int4(e[0]); e.drop(1).forEach { short2(it) } }
            }
        }
        batches[reply(BLE, data.bytes())] = batch.size
    }

    private fun sendOfflineLog() {
        val batch = offlineRecords.take(2)
        val data = Bytes().apply {
            add(0, 4).short2(batch.sumOf { it.third.size }).short2(batch.size)
            batch.forEach { (size, time, values) ->
                add(size, values.size).int4(time)
                values.forEach { (tag, v) -> add(tag); if (size == 2) short2(v) else int4(v) }
            }
        }
        batches[reply(BLE, data.bytes())] = batch.size
    }

    private fun status() = Bytes().apply {
        add(0, versionMajor, versionMinor, 2, 1, 4, 7, rssi).short2(7)
        text(simId, 20).text(imei, 16).short2(425).short2(1)
        listOf(425 to 1, 425 to 3, 310 to 260, 0 to 0).forEach { (c, n) -> short2(c).short2(n) }
        text(apn, 33).short2(lac).int4(cid).add(1, 3, 2, 5).short2(17).text(operator, 16)
    }.bytes()

    private fun initialCommConfig() = Bytes().apply {
        add(0).short2(30).short2(60).int4((192 shl 24) or (2 shl 8) or 10).short2(5000).int4(id)
        add(0, 5, 15, 4).text("fallback.example", 33).short2(5001).add(3)
        // modem and Wi-Fi enabled, WPA2 PSK AES
        add(0x09, 5).text("FieldNet", 32).text("secretkey", 63)
    }.bytes()

    /** Sends a frame in chunks of at most 20 bytes through the app's notification path. */
    private fun reply(opcode: Int, data: ByteArray): Byte {
        msgId++
        val f = ByteArray(15 + data.size)
        f[0] = '+'.code.toByte()
        for (i in 0..3) f[1 + i] = (id shr (8 * i)).toByte()
        f[5] = f.size.toByte()
        f[6] = (f.size shr 8).toByte()
        f[7] = msgId
        val now = Calendar.getInstance()
        f[8] = now.get(Calendar.DATE).toByte()
        f[9] = (now.get(Calendar.MONTH) + 1).toByte()
        f[10] = (now.get(Calendar.YEAR) - 2000).toByte()
        f[11] = now.get(Calendar.HOUR_OF_DAY).toByte()
        f[12] = now.get(Calendar.MINUTE).toByte()
        f[13] = opcode.toByte()
        data.copyInto(f, 14)
        f[f.size - 1] = f.fold(0) { x, b -> x xor b.toInt() }.toByte()
        val link = gatt ?: return msgId
        for (from in f.indices step 20) {
            val chunk = f.copyOfRange(from, minOf(f.size, from + 20))
            handler.post {
                characteristic.value = chunk
                app?.onCharacteristicChanged(link, characteristic)
            }
        }
        return msgId
    }

    /** Little-endian byte builder. */
    private class Bytes {
        private val out = ByteArrayOutputStream()
        fun add(vararg b: Int) = apply { b.forEach { out.write(it) } }
        fun short2(v: Int) = add(v, v shr 8)
        fun int4(v: Int) = add(v, v shr 8, v shr 16, v shr 24)
        fun text(s: String, size: Int) = apply { out.write(s.toByteArray().copyOf(size)) }
        fun bytes(): ByteArray = out.toByteArray()
    }

    private companion object {
        const val BLE = 0xFE
    }
}
