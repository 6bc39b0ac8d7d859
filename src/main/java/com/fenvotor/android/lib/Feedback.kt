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
import common.android.app.extensions.AppLogger
import j.a0
import j.c0
import j.f0
import j.i0
import j.j0
import j.j_2
import j.k_2
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

/**
 * Collects feedback text and posts it with the user's name, username and email.
 */
class Feedback : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(LayoutIds.activity_feedback)
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        (this.getCachedView(ViewIds.feedback_feedbackinput) as EditText).setOnEditorActionListener(
            EditorActionHandler(SendOnDoneAction())
        )
        // This throws if there is no session, user model or user, so the screen needs a logged-in
        // user.
        val user = SessionManager.getInstance()!!.user!!.user
        (this.getCachedView(ViewIds.feedback_username) as TextView).text = user!!.username
        (this.getCachedView(ViewIds.feedback_appdescription) as TextView).text = "ANDROID004"
        (this.getCachedView(ViewIds.feedback_email) as TextView).text = user!!.email
        (this.getCachedView(ViewIds.send_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The length check counts untrimmed text and needs at least 11 characters. The
                // text sent is trimmed, so surrounding spaces can pass the check.
                if ((this@Feedback.getCachedView(ViewIds.feedback_feedbackinput) as EditText).length() > 10) {
                    this@Feedback.showBlockingProgress(
                        "Loading",
                        "Sending Feedback",
                        true
                    )

                    // Holds the user fields and the feedback. It is wrapped under "data" next to
                    // "version" "1". The description "ANDROID004" matches the one shown on screen.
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

                    val URL =
                        String.format(
                            "https://" + this@Feedback.getResources()
                                .getString(StringResources.api_url_host_name) + "/api/v2/support/feedback/",
                            *arrayOfNulls<Any>(0)
                        )
                    val MEDIA_TYPE =
                        a0.b("application/json")

                    val body = i0.a(MEDIA_TYPE, jsonReq.toString())
                    val requestBuilder = f0.a()
                    requestBuilder.a(URL)
                    // Each request carries the Authorization and X-Device-Id headers taken from
                    // the current context.
                    requestBuilder.c.b(
                        "Authorization",
                        AppLogger.authorizationHeader(this@Feedback)
                    )
                    requestBuilder.c.b(
                        "X-Device-Id",
                        AppLogger.deviceId(this@Feedback)
                    )
                    requestBuilder.a("POST", body)
                    val request = requestBuilder.a()


                    val client = c0(c0.b_2())
                    val call = client.a(request)


                    call.a(object : k_2 {
                        // A failure is only printed. The screen stays open with the progress still
                        // showing.
                        override fun a(call: j_2, e: IOException) {

                            println("failed to execute response")

                        }

                        // Any response closes the screen, whatever its status. The body is only
                        // printed.
                        override fun a(call: j_2, response: j0) {
                            val responseBody = response.h
                            val actualData = responseBody?.s()
                            println(actualData)
                            this@Feedback.showProgress("Loading", "Sending Feedback", true)
                            this@Feedback.finish()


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
         * This reuses the send button's click handler, so the length check and request are the
         * same as a tap.
         */
        override operator fun invoke() {
            (this@Feedback.getCachedView(ViewIds.send_button) as Button).callOnClick()
        }
    }

    /**
     * Lookups are cached per id. A null result is stored but still counts as a miss, so it is
     * looked up again next time.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache =
                HashMap<Int, View?>()
        }
        var result: View? = viewCache!![id]
        if (null == result) {
            result = this@Feedback.findViewById<View>(id)
            viewCache!![id] = result
        }

        return result
    }

}
