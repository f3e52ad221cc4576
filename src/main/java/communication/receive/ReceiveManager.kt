package communication.receive

import app.bluetooth.commands.ActionSink
import com.brinovio.canblu.bluetooth.communication.query.CollectAction
import communication.frame.ResponseFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ReceiveManager(internal val delegate: ActionSink) : CoroutineScope {

    /**
     * Only the actor touches this, and it handles one action at a time, so collection steps never
     * overlap.
     */
    internal var frame: ResponseFrame? = null
    internal var collecting = false
    internal var job = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * start() suspends until collection finishes, so the next action is taken only after the
     * previous one is fully handled.
     */
    // Its own job, so resetting job cancels pending sends but leaves the actor running
    @ObsoleteCoroutinesApi
    internal val actionChannel = actor<CollectAction>(Job() + Dispatchers.Default) {
        consumeEach {
            CollectResponse(it.byteArray, this@ReceiveManager).start()
        }
    }

    @ObsoleteCoroutinesApi
    fun receive(action: CollectAction) {
        // The actor's channel has no buffer, so send suspends until the action is taken. Launching
        // keeps receive from blocking the caller; started in the caller's thread, the sends queue
        // at the actor in the order received.
        launch(Dispatchers.Unconfined) {
            actionChannel.send(action)
        }
    }
}
