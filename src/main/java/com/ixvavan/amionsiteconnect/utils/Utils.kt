/*
 * Provides static helpers for the app's screens: an HTTP POST that runs on an AsyncTask worker and
 * reports the status code and body to a callback, and helpers that inflate name/value rows into a
 * TableLayout and later read them back into a mailto email. It also builds a styled dialog and a
 * styled toast. sendLogToServer ties these together by posting stored credentials to the Login
 * path, taking the token from the JSON reply, and then posting the log to UploadOfflineLogs.
 * postRequest callbacks run off the UI thread, so UI work inside them goes through runOnUiThread.
 */
package com.ixvavan.amionsiteconnect.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R

import org.json.JSONObject

import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

class Utils {
    companion object {
        private const val utilsTAG = "UTILS"

        /**
         * Runs the lambda on the AsyncTask worker thread and returns nothing, so no result reaches
         * the UI thread; callers must post UI changes themselves.
         */
        class DoAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                handler()
                return null
            }
        }
        /**
         * The callback runs on the worker thread. It gets the real response code and body, or 500
         * with "Connection Timeout" or "Error" when an exception is thrown inside the try, and
         * that includes one thrown by the callback itself.
         */
        internal fun postRequest(server: String, token: String, request: String, path: String, callback : (Int, String) -> Unit) {
            Log.i(utilsTAG, "Path: $path")
            // The body stays empty unless the code is 200, so any other status passes an empty
            // string to the callback.
            var data = ""
            DoAsync {
                try {
                    val url = URL("$server/$path")
                    val httpCon = url.openConnection() as HttpURLConnection
                    // Only connecting is bounded to 5 seconds, because no read timeout is set
                    // here.
                    httpCon.connectTimeout = 5000
                    httpCon.requestMethod = "POST"
                    // The request body is written below, which needs output enabled
                    httpCon.doOutput = true
                    httpCon.addRequestProperty("Content-Type", "application/json")
                    // The Login call passes an empty token, so the header is sent as "Token:" with
                    // nothing after it.
                    httpCon.addRequestProperty("Authorization", "Token:$token")

                    val out = OutputStreamWriter(httpCon.outputStream)
                    out.write(request)
                    out.flush()
                    out.close()

                    Log.i(utilsTAG, "URL : ${httpCon.url}" + ", Response Code : ${httpCon.responseCode}")
                    if (httpCon.responseCode == 200) {
                        // forEachLine strips line terminators, so a reply of "{\n}" reaches the
                        // callback as "{}".
                        InputStreamReader(httpCon.inputStream).forEachLine {
                            data += it
                        }
                    }
                    callback(httpCon.responseCode, data)
                    httpCon.disconnect()

                } catch (e: Exception) {
                    val errStr = if (e is SocketTimeoutException) "Connection Timeout" else "Error"
                    Log.i(utilsTAG, e.toString())
                    callback(500, errStr)
                }
            }.execute()
        }

        /**
         * Does nothing when inflater is null. The row_id layout must contain row_name and
         * row_value TextViews. With reverse, each row goes to index 0, so adding a, b and c shows
         * them as c, b, a.
         */
        internal fun addTableRow (inflater: LayoutInflater?, table: TableLayout, row_id : Int, name: String, value:String, reverse : Boolean = false) {
            inflater?.let {
                val v = inflater.inflate(row_id, null)

                val key = v.findViewById<TextView>(R.id.row_name)
                key.text = name

                val value_txt = v.findViewById<TextView>(R.id.row_value)
                value_txt.text = value
                if (reverse) {
                    table.addView(v, 0)
                } else {
                    table.addView(v)
                }
            }

        }

        fun blackAlert(context: Context, title: String?, body: String?, okAction: (dialog: DialogInterface) -> Unit, cancelAction: (dialog: DialogInterface) -> Unit) {
            AlertDialog.Builder(context, R.style.AlertDialog).apply {
                setPositiveButton("OK") { dialog, _ -> okAction(dialog)}
                setNegativeButton("Cancel") { dialog, _ -> cancelAction(dialog)}
                setTitle(title)
                setMessage(body)
                show()
            }
        }

        fun yellowToast(context: Context, msg: String) {
            val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0)
            val layout = toast.view
            layout.setBackgroundColor(Color.parseColor("#3D5AFE"))
            // Locates the toast's message text through the framework id android.R.id.message so
            // its size and colour can be restyled.
            val msgTxt = layout.findViewById<View>(android.R.id.message) as TextView
            msgTxt.textSize = 20f
            msgTxt.setTextColor(Color.YELLOW)
            toast.show()
        }

        fun emailData(activity: Activity, subject: String, table: TableLayout) {
            var email_data: String = ""
            val record_count = table.childCount
            for (i in 0 until record_count) {
                val tmp_view = table.getChildAt(i)
                email_data += "${tmp_view.findViewById<TextView>(R.id.row_name).text},${tmp_view.findViewById<TextView>(R.id.row_value).text}\n"
            }
            val uriText = "mailto:support@vendor.example" +
                    "?subject=" + Uri.encode(subject) +
                    "&body=" + Uri.encode(email_data)

            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse(uriText)
            }
            try {
                activity.startActivity(emailIntent)
            } catch (e : ActivityNotFoundException) {
                // ACTION_SENDTO with a mailto URI only reaches apps that handle mailto, so a toast
                // is shown when none is installed.
                Toast.makeText(activity, "No Email Client!", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Shows the progress bar, then hides it on the success, exception and failed-login paths.
         * The callback runs on the worker thread and gets true only when the upload returns 200
         * and RequestStatus equals "Success".
         */
        fun sendLogToServer(mainActivity: MainActivity, log: MutableSet<String>, logType: String, callback: (success: Boolean) -> Unit) {
            mainActivity.setProgressBar(View.VISIBLE)
            val username = mainActivity.settings.getString(mainActivity.getString(R.string.username), "")
            val password = mainActivity.settings.getString(mainActivity.getString(R.string.password), "")
            val server = mainActivity.settings.getString(mainActivity.getString(R.string.web_server_url), "https://server.example:1985/MBService")
            val loginRequest = JSONObject().put("username", username).put("password", password).toString()
            postRequest(server!!, "", loginRequest, "Login") { code, data ->
                if (code == 200) {
                    try {
                        val login = JSONObject(data)
                        // Sorting gives a stable order, and joinToString separates entries with ",
                        // ", so {"b","a"} is sent as the single string "a, b" rather than a JSON
                        // array.
                        val jsonLogStr = log.toSortedSet().joinToString()
                        postRequest(server, login["token"] as String, JSONObject().put("Type", logType).put("Data", jsonLogStr).toString(), "UploadOfflineLogs") { code, data ->
                            callback(code == 200 && JSONObject(data)["RequestStatus"] == "Success")
                            mainActivity.runOnUiThread { mainActivity.setProgressBar(View.GONE) }
                        }
                    } catch (e: Exception) {
                        callback(false)
                        mainActivity.runOnUiThread { mainActivity.setProgressBar(View.GONE) }
                        Log.e(utilsTAG, e.toString())
                    }
                } else {
                    // Here data is empty for an HTTP error status, or it holds the error text
                    // postRequest supplied after an exception, and that text is shown as the
                    // toast.
                    callback(false)
                    mainActivity.runOnUiThread {
                        mainActivity.setProgressBar(View.GONE)
                        Utils.yellowToast(mainActivity, data)
                    }
                }
            }
        }
    }
}
