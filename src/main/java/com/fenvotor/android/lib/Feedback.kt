/*
 * Shows a feedback form filled with the signed-in user's name and email and sends the typed text
 * to the API as JSON. onCreate reads the user once, fills the labels and wires the send button;
 * the keyboard's done action clicks that same button. A send longer than 10 characters shows
 * blocking progress, builds a request with Authorization and X-Device-Id headers and enqueues it
 * on a new OkHttp client. Any response closes the screen, while a network failure leaves it open
 * with a toast. Views are looked up once and kept in a map.
 */
package com.fenvotor.android.lib

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.base.BaseActivity
import app.ids.EditorActionHandler
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.camera.session.SessionManager
import app.log.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

class Feedback : BaseActivity() {

    /**
     * Created on first use by getCachedView and maps view ids to views.
     */
    private var viewCache: HashMap<Int, View?>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(LayoutIds.activity_feedback)
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        (this.getCachedView(ViewIds.feedback_feedbackinput) as EditText).setOnEditorActionListener(
            EditorActionHandler(SendOnDoneAction())
        )
        // Requires a session with a loaded user; the same user object is captured and later used
        // by the click handler.
        val user = SessionManager.getInstance()!!.user!!.user
        (this.getCachedView(ViewIds.feedback_username) as TextView).text = user!!.username
        (this.getCachedView(ViewIds.feedback_appdescription) as TextView).text = "ANDROID004"
        (this.getCachedView(ViewIds.feedback_email) as TextView).text = user!!.email
        (this.getCachedView(ViewIds.send_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Counts raw characters, so "Great app!" at exactly 10 is rejected, and 13
                // characters that are mostly spaces pass even though the sent text is trimmed.
                if ((this@Feedback.getCachedView(ViewIds.feedback_feedbackinput) as EditText).length() > 10) {
                    this@Feedback.showBlockingProgress(
                        "Loading",
                        "Sending Feedback",
                        true
                    )

                    // The payload nests the fields under "data", next to a "version" of "1".
                    val jsonObject = JSONObject()

                    jsonObject.put("username", user.username)
                    jsonObject.put("name", user.name)
                    jsonObject.put("email", user.email)
                    jsonObject.put("appDescription", "ANDROID004")
                    jsonObject.put("feedback",  (this@Feedback.getCachedView(ViewIds.feedback_feedbackinput) as EditText).text.toString().trim())

                    val jsonReq = JSONObject()
                    jsonReq.put("data", jsonObject)
                    jsonReq.put("version", "1")
                    println(jsonReq)

                    // The API host (api_url_host_name) answers plain http, like the URLs in strings_api.xml.
                    val URL =
                        String.format(
                            "http://" + this@Feedback.getResources()
                                .getString(StringResources.api_url_host_name) + "/api/v2/support/feedback/",
                            *arrayOfNulls<Any>(0)
                        )
                    // Built from the API host string in resources joined with the feedback path.
                    val MEDIA_TYPE =
                        MediaType.parse("application/json")

                    val body = RequestBody.create(MEDIA_TYPE, jsonReq.toString())
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(URL)
                    requestBuilder.addHeader(
                        "Authorization",
                        AppLogger.authorizationHeader(this@Feedback)
                    )
                    requestBuilder.addHeader(
                        "X-Device-Id",
                        AppLogger.deviceId(this@Feedback)
                    )
                    // The call is asynchronous, so the click handler returns before any answer
                    // arrives.
                    requestBuilder.method("POST", body)
                    val request = requestBuilder.build()


                    // Each send builds its own client; none is shared between sends.
                    val client = OkHttpClient.Builder().build()
                    val call = client.newCall(request)


                    call.enqueue(object : Callback {
                        // A failure takes the progress down and says so; the screen stays open to
                        // send again.
                        override fun onFailure(call: Call, e: IOException) {

                            println("failed to execute response")
                            this@Feedback.runOnUiThread {
                                this@Feedback.showProgress("Loading", "Sending Feedback", true)
                                Toast.makeText(this@Feedback, "Your feedback could not be sent", Toast.LENGTH_SHORT).show()
                            }

                        }

                        // Any HTTP response, whatever its status code, counts as delivered and
                        // closes the screen.
                        override fun onResponse(call: Call, response: Response) {
                            val responseBody = response.body()
                            // Reading the body as a string consumes it, so it can be read only
                            // once.
                            val actualData = responseBody?.string()
                            println(actualData)
                            // OkHttp answers on its own thread; the screen is touched on the main one.
                            this@Feedback.runOnUiThread {
                                this@Feedback.showProgress("Loading", "Sending Feedback", true)
                                this@Feedback.finish()
                            }


                        }
                    })


                } else {
                    Toast.makeText(
                        this@Feedback,
                        "Your feedback must be more than 10 characters",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }


    // Pressing "done" on the keyboard sends the feedback
    private inner class SendOnDoneAction : () -> Unit {
        /**
         * Goes through the button's click handler, so the 10-character check applies here too.
         */
        override operator fun invoke() {
            (this@Feedback.getCachedView(ViewIds.send_button) as Button).callOnClick()
        }
    }

    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache =
                HashMap<Int, View?>()
        }
        // A null lookup result is stored but found again on the next call, because null counts as
        // a miss.
        var result: View? = viewCache!![id]
        if (null == result) {
            result = this@Feedback.findViewById<View>(id)
            viewCache!![id] = result
        }

        return result
    }

}
