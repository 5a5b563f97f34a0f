/*
 * Carries JSON call requests and responses between native code and a web page. Outgoing text is
 * the prefix plus JSON, given to sendDelegate, or held in sendQueue while enabled is false and
 * flushed by pump once it turns true. Incoming text from postMessage is posted to the looper
 * handler, where doReceive sends objects with a method to handleCallRequest and others to
 * handleCallResponse. Callbacks wait in queue under the id sendCallRequest took from counter until
 * their response or a reset.
 */
package app.bridge

import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import java.util.Queue
import kotlin.reflect.KCallable

class JavaScriptBridge constructor(private val prefix: String,
                                    private val looperHandler: Handler) {

  private val sendQueue: Queue<String>;
  /**
   * Holds callbacks awaiting a response, keyed by request id; only requests sent with a callback
   * are entered here.
   */
  private val queue: MutableMap<Int, Item>;
  private val callHandlers: MutableMap<String, KCallable<*>>;
  private var counter: Int = 0;
  fun isEnabled() : Boolean {
    return enabled;
  }
  var enabled: Boolean = true
    set(value) {
      // Only a change from false to true flushes the backlog; setting true while already true does
      // nothing.
      if (value != field) {
        field = value;
        if (field) {
          pump();
        }
      }
    }

  init {
    this.callHandlers = mutableMapOf();

    this.queue = mutableMapOf();

    this.sendQueue = LinkedList();
  }

  private fun nextId(): Int {
    // Pre-increments, so the first id is 1, and after reset numbering starts again at 1.
    return ++counter;
  }

  object IgnoreSink : (String) -> Unit {
    override fun invoke(message: String) { }
  }

  /**
   * The default sink discards every message, so anything sent while enabled before a delegate is
   * set is not delivered.
   */
  var sendDelegate: (String) -> Unit = IgnoreSink
    get() = field;

  fun pump() {
    while (enabled && sendQueue.size > 0) {
      var msg = sendQueue.poll();
      if (msg != null) {
        sendDelegate(msg);
      }
    }
  }

  fun reset() {
    counter = 0;
    queue.clear();
    clearSendQueue();
  }

  @JavascriptInterface
  fun postMessage(message: String) {
    // JavascriptInterface methods are called off the main thread, so the work is posted to
    // looperHandler and doReceive runs on its looper.
    looperHandler.post({ doReceive(message); });
  }

  private class Item(val id: Int, val callback : ((Any?, String?) -> Unit )?)

  fun handleCallRequest(request: JSONObject) {
    val method = request.getString("method");
    var ok = true;

    val handler = callHandlers[method];
    if (handler == null) {
      sendCallResponse(request, null, "no-handler");
      return;
    }
    val parameters = request.getJSONArray("parameters");
    /**
     * Extra arguments are dropped and too few are rejected: a two-parameter handler given three
     * uses the first two, but given one it answers invalid parameter count.
     */
    val plen = minOf(handler.parameters.size, parameters.length());

    val actualParameters = arrayOfNulls<Any?>(plen);

    for (i in 0 until plen) {
      actualParameters[i] = parameters[i];
    }

    if (handler.parameters.size > plen) {
      sendCallResponse(request, null, "invalid parameter count");
      return;
    }
    var result: Any? = null;

    try {
      result = handler.call(*actualParameters);
    } catch (e: Exception) {
      ok = false;
    }
    /**
     * Exceptions and results are answered only when the page asked for a result, while missing
     * handlers and bad parameter counts are always answered.
     */
    if (request.getBoolean("hasResult")) {
      if (!ok) {
        sendCallResponse(request, null, "exception");
      } else {
        sendCallResponse(request, result, null);
      }

    }

  }

  fun handleCallResponse(response: JSONObject) {
    val id = response.getInt("id");
    if (queue.containsKey(id)) {
      try {
        // Absent fields reach the callback as empty strings, and the entry is removed even when
        // the callback throws.
        queue[id]?.callback?.invoke(response.optString("result", ""), response.optString("error", ""));
      } catch (se: Exception ) {
        Log.e("JavaScriptBridge", "call response", se);
      }
      queue.remove(id);
    }
  }

  fun setHandler(method: String, handler: KCallable<*>) {
    callHandlers[method] = handler;
  }

  fun sendCallRequest(method: String, parameters: Array<Any?>, callback: ((Any?, String?) -> Unit)?) {
    val id = nextId();
    // Without a callback nothing is queued, and hasResult false tells the page that no reply is
    // expected.
    val hasResult = callback != null;
    if (hasResult) {
      val item = Item(id, callback);
      queue[item.id] = item;
    }
    val params = JSONArray();
    parameters.forEachIndexed { index, any ->
      params.put(index, any);
    }
    doSend(JSONObject().also {
      it.put("source", prefix);
      it.put("id", id);
      it.put("method", method);
      it.put("parameters", params);
      it.put("hasResult", hasResult)
    });
  }



  fun clearSendQueue() {
    this.sendQueue.clear();
  }

  fun sendCallResponse(request: JSONObject, result: Any?, error: String?) {

    doSend(JSONObject().also {
      it.put("source", prefix);
      it.put("id", request.getInt("id"));
      it.put("result", result);
      it.put("error", error);
    });

  }
  fun doSend(call: JSONObject) {
    val msg = prefix + call.toString();
    if ( !enabled) {
      sendQueue.add(msg);
    } else {
      sendDelegate(msg);
    }

  }


  fun doReceive(message: String) {

    // Outgoing messages start with the prefix, so a message starting with it is treated as an echo
    // and dropped.
    if (message.startsWith(prefix)) { //ignore own messages
      return;
    }

    var idx = message.indexOf("{");
    // At least one character must come before the first brace, so bare JSON with nothing in front
    // of it is ignored.
    if ( idx <= 0) {
      return;
    }

    val json = message.substring(idx);
    // A page's own message that is not a bridge call, or lacks a call's fields, is logged and dropped.
    try {
      val obj = JSONObject(json);
      if ( !obj.has("method")) {
        handleCallResponse(obj);
       } else {
        handleCallRequest(obj);
      }
    } catch (e: JSONException) {
      Log.e("JavaScriptBridge", "receive", e);
    }
  }
}
