/*
 * Drives the coroutine helpers directly through continuations instead of a dispatcher. Recorder
 * stands in as the calling continuation and records every resume, and a returned
 * COROUTINE_SUSPENDED marks a call that has not finished yet. Together the tests cover child
 * scopes, cancelAndJoin waiting for unfinished children, scope cancellation causes, cancellation
 * of child jobs and completion handlers.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CoroutineHelpersTest {
    /**
     * The marker a suspending call returns when it will resume its continuation later.
     */
    private val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

    /**
     * Records every value it is resumed with. Its context defaults to empty, and is set to a job
     * when the test needs a parent.
     */
    private class Recorder(private val context: CoroutineContext = kotlin.coroutines.EmptyCoroutineContext) : Continuation<Any?> {
        val results = mutableListOf<Any?>()

        override fun getContext() = context

        override fun resumeWith(obj: Any?) {
            results += obj
        }
    }

    @Test
    fun cancelAndJoinCompletesOnlyWhenTheJobHas() {
        val parent = JobHandle(null)
        // The caller's context is the parent job, so the scope's job below becomes its child.
        val caller = Recorder(parent)
        var block: Continuation<in Any?>? = null
        // The block keeps its continuation and suspends, so coroutineScope suspends as well and
        // the child scope stays unfinished.
        assertSame(suspended, CoroutineScopeKt.coroutineScope<Any?>({ _, c -> block = c; suspended }, caller))

        val joiner = Recorder()
        // The parent is cancelled at once, but the join suspends because its child scope has not
        // finished, so the joiner is not resumed yet.
        assertSame(suspended, JobUtilsKt.cancelAndJoin(parent, joiner))
        assertFalse(parent.isActive)
        assertTrue(joiner.results.isEmpty())

        // Completing the block finishes the scope: the caller receives "done", and the joiner is
        // then resumed with Unit.
        block!!.resumeWith("done")
        assertEquals(listOf(Unit), joiner.results)
        assertEquals(listOf<Any?>("done"), caller.results)
        // With no unfinished children left, cancelAndJoin returns Unit without suspending.
        assertSame(Unit, JobUtilsKt.cancelAndJoin(parent, Recorder()))
    }

    @Test
    fun coroutineScopeRunsItsBlockInAChildScopeAndReturnsItsResult() {
        val parent = JobHandle(null)
        // The block returns without suspending, so coroutineScope hands back its value (here true)
        // directly. The scope runs under its own job, not the parent's.
        val result = CoroutineScopeKt.coroutineScope<Any?>({ scope, _ ->
            assertNotSame(parent, scope.coroutineContext[Job.KEY])
            CoroutineScopeKt.isScopeActive(scope)
        }, Recorder(parent))
        assertEquals(true, result)
        assertSame(Unit, JobUtilsKt.cancelAndJoin(parent, Recorder()))
    }

    @Test
    fun scopesCancelThroughTheirJobAndEnsureActiveThrowsItsCause() {
        val noJob = ContextScope(kotlin.coroutines.EmptyCoroutineContext)
        assertTrue(CoroutineScopeKt.isScopeActive(noJob))
        // A scope with no job in its context counts as active but cannot be cancelled, so cancel
        // throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { CoroutineScopeKt.cancel(noJob, null) }

        // scopeOf adds a job when the context lacks one, and keeps the given job when it has one.
        val scope = CoroutineScopeKt.scopeOf(kotlin.coroutines.EmptyCoroutineContext)
        val job = scope.coroutineContext[Job.KEY]!!
        assertSame(job, CoroutineScopeKt.scopeOf(job).coroutineContext[Job.KEY])
        JobUtilsKt.ensureContextActive(scope.coroutineContext)
        val cause = CancellationException("stop")
        CoroutineScopeKt.cancel(scope, cause)
        assertFalse(CoroutineScopeKt.isScopeActive(scope))
        // After cancel, ensureContextActive throws the very cause instance that was passed in.
        assertSame(cause, assertThrows(CancellationException::class.java) { JobUtilsKt.ensureContextActive(scope.coroutineContext) })

        val defaultScope = CoroutineScopeKt.createDefaultScope()
        // The default scope dispatches on Dispatchers.Default and starts active.
        assertSame(Dispatchers.Default, defaultScope.coroutineContext[ContinuationInterceptor])
        assertTrue(CoroutineScopeKt.isScopeActive(defaultScope))
    }

    @Test
    fun cancellingAContextJobCancelsItsChildrenWithTheDefaultCause() {
        val parent = JobUtilsKt.createJob(null)
        val child = JobUtilsKt.createJobDefault(parent, 0, null)
        // On a context without a job, cancelDefault does nothing and does not throw.
        JobUtilsKt.cancelDefault(kotlin.coroutines.EmptyCoroutineContext, null, 1, null)
        JobUtilsKt.cancelDefault(parent, CancellationException("dropped"), 1, null)
        assertFalse(child.isActive)
        // The child gets the generic "Job was cancelled" message, not the "dropped" cause given to
        // the parent.
        assertEquals("Job was cancelled", child.cancellationException.message)
    }

    @Test
    fun onCompletionRunsItsActionWhenTheJobCompletes() {
        val job = JobHandle(null)
        var runs = 0
        // The action does not run while the job is still active.
        JobUtilsKt.onCompletion(job) { runs++ }
        assertEquals(0, runs)
        // Cancelling completes the job and runs the action once.
        job.cancel(null)
        assertEquals(1, runs)
        JobUtilsKt.onCompletion(job) { runs++ }
        // Registering on a job that has already completed runs the action immediately.
        assertEquals(2, runs)
    }
}
