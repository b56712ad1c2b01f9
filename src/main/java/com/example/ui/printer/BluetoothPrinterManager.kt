package com.example.ui.printer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Bluetooth ticket printer saved in the preferences "printer_prefs" (keys printer_mac, printer_name,
 * terminal_type) and the raw send of a ticket to it over an RFCOMM (SPP) socket.
 */
object BluetoothPrinterManager {
    const val PREFS_NAME = "printer_prefs"
    const val KEY_MAC = "printer_mac"
    const val KEY_NAME = "printer_name"
    const val KEY_TERMINAL_TYPE = "terminal_type"
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // The Bluetooth service is reached through the application context last handed to this manager.
    private var appContext: Context? = null

    private fun prefs(context: Context): SharedPreferences {
        appContext = context.applicationContext
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** The saved printer's address and name, both null when none was saved. */
    fun getSavedPrinter(context: Context): Pair<String?, String?> {
        val prefs = prefs(context)
        return prefs.getString(KEY_MAC, null) to prefs.getString(KEY_NAME, null)
    }

    /** Saves the printer chosen among the paired devices. */
    fun savePrinter(context: Context, mac: String, name: String?) {
        prefs(context).edit().putString(KEY_MAC, mac).putString(KEY_NAME, name).apply()
    }

    /** The paired (bonded) devices as address to name; none without an adapter or the permission. */
    @SuppressLint("MissingPermission")
    fun getPairedDevices(context: Context): List<Pair<String, String?>> = runCatching {
        context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices.orEmpty().map { it.address to it.name }
    }.getOrDefault(emptyList())

    /** The saved paper width, 58 mm when none (or an unknown one) was saved. */
    fun getTerminalType(context: Context): TerminalType {
        val saved = prefs(context).getString(KEY_TERMINAL_TYPE, null)
        return TerminalType.entries.firstOrNull { it.name == saved } ?: TerminalType.MM58
    }

    /** Sends [data] to the printer at [mac]; any failure (no adapter, permission, connection) comes back in the Result. */
    @SuppressLint("MissingPermission")
    suspend fun printDataViaBluetooth(mac: String, data: ByteArray): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val adapter = appContext?.getSystemService(BluetoothManager::class.java)?.adapter
                ?: throw IllegalStateException("Bluetooth indisponible sur cet appareil")
            val device = adapter.getRemoteDevice(mac)
            device.createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
                socket.connect()
                socket.outputStream.write(data)
                socket.outputStream.flush()
            }
        }
    }
}
