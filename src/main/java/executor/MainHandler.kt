package executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * An Executor that runs each task on the given looper's thread (the main looper at every call site).
 */
class MainHandler(looper: Looper) : Handler(looper), Executor {
    override fun execute(command: Runnable) {
        post(command)
    }
}
