/*
 * Exercises library classes directly, without going through the app's screens. It covers the task
 * runner's tasks, queues and log formatting, coroutine start intrinsics, the tracing component
 * registrar and the outlined text view. It also covers grid spacing offsets, a view binding's
 * missing-view error and throttled click flows. Each test builds its own inputs, calls the class,
 * and checks an observable effect. These effects are returned values, logged lines, trace
 * sections, drawn paint passes or pixels, item offsets and listener state.
 */
package kr.pelvara.common.library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppHolder
import app.function.Producer
import app.gender.GridSpacingItemDecoration
import app.taskrunner.BlockTask
import app.taskrunner.TaskLogKt
import app.taskrunner.TaskQueue
import app.taskrunner.TaskRunner
import binding.DrawerLayoutBinding
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRuntime
import common.utils.clicks
import common.utils.throttleFirst
import coroutine.intrinsics.createCoroutineUnintercepted
import coroutine.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.widget.OutlineTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTrace
import tracing.TracingComponentRegistrar
import java.io.IOException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The library parts that nothing in the app calls yet, each through its own code.
 */
class LibraryPartsTest : AppTest() {

    @Test
    fun taskRunnerParts() {
        var runs = 0
        // The producer only counts its calls. runOnce runs it synchronously once, and for this
        // task it returns -1L.
        val task = BlockTask("ping", true, Producer<Unit> { runs++ })
        assertEquals(-1L, task.runOnce())
        assertEquals(1, runs)

        // A task joins one queue: the same one again is fine, any other (or none) is refused.
        val queue = TaskQueue("Q1")
        task.queue = queue
        task.queue = queue
        // Setting the same queue twice is accepted, but a different queue throws
        // IllegalStateException with exactly this message.
        assertEquals("task is in multiple queues", assertThrows(IllegalStateException::class.java) { task.queue = TaskQueue("Q2") }.message)
        assertThrows(IllegalStateException::class.java) { task.queue = null }

        // Rounded to the nearest unit, six columns wide.
        assertEquals(
            listOf(" -2 s ", " -1 ms", " -2 µs", "  0 µs", "999 µs", "  1 ms", "  2 ms", "  1 s "),
            listOf(-1_500_000_000L, -999_500L, -1_500L, 0L, 999_499L, 999_500L, 1_500_000L, 999_500_000L).map { TaskLogKt.formatDuration(it) }
        )

        // Keeps each record's message so the formatted log line can be compared exactly, without
        // timestamps or level prefixes.
        val lines = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message }
            override fun flush() {}
            override fun close() {}
        }
        val logger = TaskRunner.logger
        val level = logger.level
        // The level is lowered to FINE so that a FINE record passes the logger. The finally block
        // restores the old level and removes the handler, so later tests log as before even if log
        // throws.
        logger.level = Level.FINE
        logger.addHandler(handler)
        try {
            TaskLogKt.log(task, queue, "starting")
        } finally {
            logger.removeHandler(handler)
            logger.level = level
        }
        // The line holds the queue name, the message padded to a fixed width, a colon and then the
        // task name.
        assertEquals(listOf("Q1 starting              : ping"), lines)
    }

    /**
     * Holds the continuation that answer suspended with, so the test can resume it later by hand.
     */
    private var pending: Continuation<Int>? = null

    /**
     * Suspends without ever resuming itself; the coroutine continues only when the test resumes
     * pending.
     */
    private suspend fun answer(): Int = suspendCoroutine { pending = it }

    @Test
    fun coroutineIntrinsics() {
        // A compiled lambda with a receiver makes its own coroutine.
        val length: suspend String.() -> Int = { length }
        var counted: Result<Int>? = null
        // resume(Unit) runs the lambda on the calling thread. Because the lambda never suspends,
        // the completion receives 4 before resume returns.
        length.createCoroutineUnintercepted("four", Continuation(EmptyCoroutineContext) { counted = it }).resume(Unit)
        assertEquals(4, counted!!.getOrThrow())

        // A function reference is wrapped: started through its interceptor, it suspends, and its
        // result reaches the completion when it is resumed.
        var dispatched = 0
        // Counts each dispatch and forwards the result unchanged. This shows that a start through
        // intercepted() passes through the interceptor exactly once.
        val interceptor = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
                Continuation(continuation.context) { dispatched++; continuation.resumeWith(it) }
        }
        var answered: Result<Int>? = null
        (::answer).createCoroutineUnintercepted(Continuation(interceptor) { answered = it }).intercepted().resume(Unit)
        assertEquals(1, dispatched)
        assertNull(answered)
        // Resuming the stored continuation with 42 lets answer return, and the completion then
        // receives a success holding 42.
        pending!!.resume(42)
        assertEquals(42, answered!!.getOrThrow())

        // Started with a failure, the block never runs and the completion gets the failure.
        pending = null
        var failed: Result<Int>? = null
        val start = (::answer).createCoroutineUnintercepted(Continuation(EmptyCoroutineContext) { failed = it })
        // With no interceptor in the completion's context, intercepted() returns the very same
        // continuation.
        assertSame(start, start.intercepted())
        start.resumeWith(Result.failure(IOException("no network")))
        assertNull(pending)
        assertEquals("no network", failed!!.exceptionOrNull()!!.message)
    }

    @Test
    fun tracingRegistrarTracesNamedComponents() {
        // Three inputs: a named component whose factory returns a string, an unnamed value
        // component, and a named component whose factory throws.
        val named = Component.builder(String::class.java).name("greeting").factory { "hello" }.build()
        val unnamed = Component.of(7L, Long::class.javaObjectType)
        val broken = Component.builder(StringBuilder::class.java).name("broken").factory { throw IllegalStateException("down") }.build()
        val registrar = ComponentRegistrar { listOf(named, unnamed, broken) }

        // The processor keeps the components in order with their names. The unnamed one comes back
        // as the same instance, so only named components are wrapped.
        val processed = TracingComponentRegistrar().processRegistrar(registrar)
        assertEquals(listOf("greeting", null, "broken"), processed.map { it.name })
        assertSame(unnamed, processed[1])

        // The executor runs events inline. get calls each factory through the processed
        // components, so the string and long come back and the broken factory's exception reaches
        // the caller.
        val runtime = ComponentRuntime.builder { it.run() }.addComponentRegistrar(registrar).setProcessor(TracingComponentRegistrar()).build()
        assertEquals("hello", runtime.get(String::class.java))
        assertEquals(7L, runtime.get(Long::class.javaObjectType))
        assertThrows(IllegalStateException::class.java) { runtime.get(StringBuilder::class.java) }
        // Only the two named components opened trace sections, greeting then broken. No section is
        // left open even though broken's factory threw.
        assertEquals(listOf("greeting", "broken"), ShadowTrace.getPreviousSections().toList().takeLast(2))
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    /** Records, at each text draw, the style, colour and stroke width of the paint that the view draws from. */
    private class TextPasses(private val source: Paint) : Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
        /**
         * One entry per text draw call, in the order the view issued them.
         */
        val passes = mutableListOf<Triple<Paint.Style, Int, Float>>()
        /**
         * Reads the view's own paint at the moment of each call, so an outline pass and a fill
         * pass that reconfigure the paint between draws are told apart.
         */
        private fun record() { passes += Triple(source.style, source.color, source.strokeWidth) }
        /**
         * Every text-drawing overload records instead of drawing, so whichever path the view's
         * text layout takes is captured and nothing is rendered.
         */
        override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) = record()
        override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) = record()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) = record()
        override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) = record()
        override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) = record()
        override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) = record()
    }

    @Test
    fun outlineTextViewDrawsOutlineThenFill() {
        // Measured unconstrained and laid out at its own size, so the whole text is drawn.
        val view = OutlineTextView(AppHolder.application, null).apply { text = "Hi" }
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Draws onto a fresh recording canvas each time and removes duplicates, so several draw
        // calls within one pass count once.
        fun passes() = TextPasses(view.paint).also { view.draw(it) }.passes.distinct()

        // The default is a black stroke 4 wide, then a white fill; the fill pass keeps the stroke
        // width at 4, but fill style does not use it.
        assertEquals(listOf(Triple(Paint.Style.STROKE, Color.BLACK, 4f), Triple(Paint.Style.FILL, Color.WHITE, 4f)), passes())
        view.outlineColor = Color.RED
        view.outlineSize = 6
        // Changing the outline colour and size changes the first, stroke pass to red with width 6.
        assertEquals(Triple(Paint.Style.STROKE, Color.RED, 6f), passes().first())
        // With outlineState off, only fill passes remain.
        view.outlineState = false
        assertEquals(listOf(Paint.Style.FILL), passes().map { it.first })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun outlineLiesOverTheBackgroundAroundTheCentredText() {
        // Real pixels need the native graphics mode declared on this test. The blue background
        // marks every pixel that the text does not cover, and the text is centred vertically in a
        // 100 by 100 view.
        val view = OutlineTextView(AppHolder.application, null).apply { text = "Hi"; textSize = 40f; gravity = Gravity.CENTER_VERTICAL; setBackgroundColor(Color.BLUE) }
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Returns the first row from the top that holds any pixel of the colour, and throws if no
        // row does.
        fun top(color: Int) = (0 until 100).first { y -> (0 until 100).any { bitmap.getPixel(it, y) == color } }
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0))
        // The first black row lies above the first white row by at least 1 and at most outlineSize
        // pixels, so the outline rims the white fill on the background.
        assertTrue(top(Color.WHITE) - top(Color.BLACK) in 1..view.outlineSize)
    }

    @Test
    fun gridSpacingLeavesNoOuterSpacing() {
        val context = AppHolder.application
        val list = RecyclerView(context).apply {
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 5
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(50, 50) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            // A spacing of 16 between columns and 10 between rows, as the expected offsets show.
            addItemDecoration(GridSpacingItemDecoration(16, 10))
        }
        // Sets the manager, lays the list out at 300 by 600, and asks the manager for each
        // laid-out child's decoration insets. With three columns and five items, item 0 gets 0
        // left and 8 right, and item 1 gets 8 on both sides. Item 2 gets 8 left and 0 right, and
        // items 3 and 4 also get a 10 top.
        fun offsets(manager: RecyclerView.LayoutManager): List<Rect> {
            list.layoutManager = manager
            list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY))
            list.layout(0, 0, 300, 600)
            return (0 until list.childCount).map { Rect().also { r -> manager.calculateItemDecorationsForChild(list.getChildAt(it), r) } }
        }
        // Three columns: half the spacing inside, none on the outer edges, vertical spacing from the second row.
        assertEquals(
            listOf(Rect(0, 0, 8, 0), Rect(8, 0, 8, 0), Rect(8, 0, 0, 0), Rect(0, 10, 8, 0), Rect(8, 10, 8, 0)),
            offsets(GridLayoutManager(context, 3))
        )
        // Not a grid: half the spacing on both sides, the first row flush with the top.
        assertEquals(listOf(Rect(8, 0, 8, 0), Rect(8, 10, 8, 0)), offsets(LinearLayoutManager(context)).take(2))
    }

    @Test
    fun bindingNamesTheMissingView() {
        // The binding is inflated with the activity's inflater so that the layout inflates under
        // the app's theme.
        val activity = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        val binding = DrawerLayoutBinding.inflate(activity.layoutInflater)
        // The nested binding's field is the very view that lookup by id from the root finds.
        assertSame(binding.root.findViewById<View>(kr.pelvara.common.R.id.inputField), binding.content.inputField)

        (binding.content.inputField.parent as ViewGroup).removeView(binding.content.inputField)
        // Binding the root again after the view is removed fails with a NullPointerException
        // naming the missing view's resource name.
        val error = assertThrows(NullPointerException::class.java) { DrawerLayoutBinding.bind(binding.root) }
        assertEquals("Missing required view with ID: kr.pelvara.common:id/inputField", error.message)
    }

    @Test
    fun clicksThrottledToTheFirstInAWindow() {
        val button = Button(AppHolder.application)
        var taken = 0
        // The Unconfined dispatcher runs the collector inside performClick, so taken is updated
        // before each assert without any waiting.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { button.clicks().throttleFirst(1000).collect { taken++ } }
        button.performClick()
        // The second click falls in the same 1000 ms window and is dropped.
        button.performClick()
        assertEquals(1, taken)
        // The window is measured in wall-clock time, so sleeping past 1000 ms lets the next click
        // through.
        Thread.sleep(1100)
        button.performClick()
        assertEquals(2, taken)

        // Stopping the collection takes the listener off.
        job.cancel()
        // Cancelling the collecting job clears the button's click listener.
        assertFalse(button.hasOnClickListeners())
    }
}
