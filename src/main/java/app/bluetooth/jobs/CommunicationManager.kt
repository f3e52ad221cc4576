package app.bluetooth.jobs

import app.bluetooth.commands.ActionSink.AnalyticsLog
import com.brinovio.canblu.bluetooth.communication.CancellableDelayChangeStateAction
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.CoroutineContext

class CommunicationManager(private val delegate: BluetoothEventDelegate) : CoroutineScope {

    var scopeJob = Job()

    override val coroutineContext: CoroutineContext
        get() = scopeJob + Dispatchers.IO

    // Parent job of pending delayed state changes; replaced on every state change
    var stateJob = Job()

    // Its own job, so resetting scopeJob cancels pending requests but leaves the actor running
    @ObsoleteCoroutinesApi
    val actor: SendChannel<BluetoothHelper> = actor(Job() + Dispatchers.IO) {
        consumeEach { event ->
            delegate.prepare()
            when (event) {
                is ChangeStateAction -> {
                    invoke {
                        // Drops pending delayed changes so an old timer cannot override the new
                        // state.
                        stateJob.cancel()
                        stateJob = Job()
                        delegate.changeState(event)
                    }
                }
                is ReceiveAction -> {
                    invoke {
                        delegate.receive(event)
                    }
                }
                is NotifyAction -> {
                    invoke {
                        delegate.notify(event)
                    }
                }
                is CancellableDelayChangeStateAction -> {
                    // Runs as a child of stateJob, so a ChangeStateAction that arrives before the
                    // delay ends cancels this pending change.
                    launch(stateJob) {
                        delay(event.executionDelayed)
                        event.message?.let {
                            EventBus.getDefault().post(it)
                        }
                        // Goes back through request, which launches in the manager's scope, so the
                        // send still happens after stateJob is cancelled by the change it
                        // triggers.
                        request(ChangeStateAction(event.device, event.serviceState))
                    }
                }
            }
        }
    }

    fun request(
        action: BluetoothHelper, delayed: Long? = null
    ) {
        // Callers never suspend; delayed requests may reach the actor after later ones. Immediate
        // ones queue at the actor in the caller's thread, so they reach it in the order made.
        if (delayed != null) {
            launch {
                delay(delayed)
                actor.send(action)
            }
        } else {
            launch(Dispatchers.Unconfined) {
                actor.send(action)
            }
        }
    }

    /**
     * coroutineScope returns only when the block completes, so the actor handles one event at a
     * time, in order. A failing event is logged, and the actor goes on with the next.
     */
    private suspend fun invoke(block: suspend () -> Unit) {
        coroutineScope {
            launch {
                try {
                    block()
                } catch (e: Exception) {
                    AnalyticsLog.log("EXCEPTION: $e")
                }
            }
        }
    }
}
