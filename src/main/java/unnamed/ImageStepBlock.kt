/*
 * Runs one of four suspendable bodies as a hand-built state machine: `kind` chooses the body, and
 * `label` records where to resume. `invoke` calls `create`, which copies the captured values into
 * a fresh block bound to the given continuation, and then runs `invokeSuspend` with the unit
 * value. Kinds 1 and 2 mark text or an image onto a bitmap and save it through
 * `CompositeHandler.TYPE_THREE.processResource`, recycling the bitmaps through the manager. Any
 * other kind except 0 runs a `DrawJob`, while kind 0 walks a list. The five `Any?` fields change
 * meaning by kind, as set by the constructors.
 */
package unnamed

import android.graphics.Bitmap
import com.jimmydaddy.imagemarker.ImageMarkerManager

class ImageStepBlock : SuspendBlock, Function2<Any?, Any?, Any?> {
    /**
     * The resume point. It is 0 on the first run and 1 after the first suspension; only kind 0
     * also uses 2, and any other value is an illegal resume.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction: 0 for the list walk, 1 for text marks, 2 for image marks, and any
     * other value for drawing.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the source bitmap for kinds 1 and 2 and the `DrawContext` for drawing; for kind 0 it
     * holds the iterator saved across a suspension.
     */
    @JvmField
    var current: Any? = null

    /**
     * Holds the mark list for kinds 1 and 2, the `DrawCallback` for drawing, and the list to walk
     * for kind 0.
     */
    @JvmField
    val input: Any?

    @JvmField
    var owner: Any? = null

    /**
     * Holds the mark options for kinds 1 and 2 and the `DrawTarget` for drawing; for kind 0 it
     * holds the starting value that `create` received, and later the output list.
     */
    @JvmField
    var state: Any? = null

    /**
     * Holds the save argument for kinds 1 and 2, the optional bitmap for drawing, and the output
     * list for kind 0.
     */
    @JvmField
    val extra: Any?

    constructor(
        context: DrawContext?,
        request: DrawRequest?,
        target: DrawTarget?,
        callback: DrawCallback?,
        bitmap: Bitmap?,
        xq1: ContinuationRef?
    ) : super(2, xq1) {
        kind = 3
        current = context
        owner = request
        state = target
        input = callback
        extra = bitmap
    }

    constructor(
        bitmap: Bitmap?,
        list: List<*>?,
        manager: ImageMarkerManager?,
        options: MarkOptions?,
        s1: String?,
        xq1: ContinuationRef?,
        i: Int
    ) : super(2, xq1) {
        // `create` passes 1 or 2 here, and the `options` field is later cast to the text or image
        // options class to match.
        kind = i
        current = bitmap
        input = list
        owner = manager
        state = options
        extra = s1
    }

    constructor(
        list: List<*>?,
        list1: ArrayList<*>?,
        xq1: ContinuationRef?
    ) : super(2, xq1) {
        // `current`, `owner` and `state` stay null until `create` or `invokeSuspend` fills them.
        kind = 0
        input = list
        extra = list1
    }

    /**
     * Each call builds a fresh block, so every invocation has its own `label` and saved values.
     * Only kind 0 keeps `s`, as its starting value; the other kinds drop it.
     */
    override fun create(xq1: ContinuationRef?, s: Any?): ContinuationRef? {
        val mode = this.kind
        val extraValue = this.extra
        val inputValue = this.input
        when (mode) {
            0 -> {
                val block = ImageStepBlock(inputValue as List<*>?, extraValue as ArrayList<*>?, xq1)
                block.state = s
                return block
            }
            1 -> return ImageStepBlock(
                current as Bitmap?,
                inputValue as List<*>?,
                owner as ImageMarkerManager?,
                this.state as TextMarkOptions?,
                extraValue as String?,
                xq1,
                1
            )
            2 -> return ImageStepBlock(
                current as Bitmap?,
                inputValue as List<*>?,
                owner as ImageMarkerManager?,
                this.state as ImageMarkOptions?,
                extraValue as String?,
                xq1,
                2
            )
            else -> return ImageStepBlock(
                current as DrawContext?,
                owner as DrawRequest?,
                this.state as DrawTarget?,
                inputValue as DrawCallback?,
                extraValue as Bitmap?,
                xq1
            )
        }
    }

    /**
     * `o1` must be the continuation. Kinds 1 and up check `o` against `TaskScope`, while kind 0
     * passes it through unchecked.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val mode = this.kind
        val unit = UnitValue.INSTANCE
        when (mode) {
            0 -> return (create(o1 as ContinuationRef?, o) as ImageStepBlock).invokeSuspend(unit)
            1 -> {
                val scope = o as TaskScope?
                return (create(o1 as ContinuationRef?, scope) as ImageStepBlock).invokeSuspend(unit)
            }
            2 -> {
                val scope = o as TaskScope?
                return (create(o1 as ContinuationRef?, scope) as ImageStepBlock).invokeSuspend(unit)
            }
            else -> {
                val scope = o as TaskScope?
                return (create(o1 as ContinuationRef?, scope) as ImageStepBlock).invokeSuspend(unit)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(o: Any?): Any? {
        val mode = this.kind
        val extraValue = this.extra
        val inputValue = this.input
        var result: Any? = null
        when (mode) {
            0 -> {
                val step = this.label
                val list: MutableList<Any?>
                val iterator: Iterator<*>
                val value: Any?
                if (step != 0) {
                    if (step != 1) {
                        if (step != 2) {
                            StateChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return result
                        }
                        iterator = this.current as Iterator<*>
                        list = this.state as MutableList<Any?>
                        ResultChecks.throwOnFailure(o)
                        value = o
                    } else {
                        value = this.owner
                        iterator = this.current as Iterator<*>
                        list = this.state as MutableList<Any?>
                        ResultChecks.throwOnFailure(o)
                        if (o as Boolean) {
                            list.add(MarkEntry(1, null))
                            this.state = list
                            this.current = iterator
                            this.owner = null
                            this.label = 2
                            throw NullPointerException()
                        }
                    }
                } else {
                    // On the first run the starting value comes from `state`, and the output list
                    // is the `ArrayList` given at construction.
                    ResultChecks.throwOnFailure(o)
                    value = this.state
                    val iterable = inputValue as List<*>
                    list = extraValue as ArrayList<Any?>
                    iterator = iterable.iterator()
                }
                // With an empty list, the starting value is returned unchanged.
                if (!iterator.hasNext()) {
                    result = value
                } else {
                    if (iterator.next() == null) {
                        this.state = list
                        this.current = iterator
                        this.owner = value
                        this.label = 1
                        throw NullPointerException()
                    }
                    StateChecks.unreachable()
                }
                return result
            }
            1 -> {
                val manager = this.owner as ImageMarkerManager?
                val options = this.state as TextMarkOptions?
                val list = inputValue as List<*>?
                val bitmap = this.current as Bitmap?
                val step = this.label
                val stepResult: Any?
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(o)
                        stepResult = o
                    } else {
                        StateChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        stepResult = null
                    }
                } else {
                    ResultChecks.throwOnFailure(o)
                    val handler = CompositeHandler.TYPE_THREE
                    // The inputs are the source bitmap followed by every element of the mark list.
                    // Each one goes to `recycleBitmap` once `processResource` has produced the
                    // marked bitmap, before the save step runs.
                    val inputs = CollectionUtils.concat(ListUtils.singletonList(bitmap), list)
                    val recycleInput = BoundMethodRef(
                        1, manager, ImageMarkerManager::class.java, "recycleBitmap",
                        "recycleBitmap(Landroid/graphics/Bitmap;)V", 0, 2
                    )
                    val markStep = MarkTextTask(bitmap, list, options, null, 0)
                    val saveStep = SaveMarkedImageTask(manager, extraValue as String?, options, null, 3)
                    val recycleOutput = BoundMethodRef(
                        1, manager, ImageMarkerManager::class.java, "recycleBitmap",
                        "recycleBitmap(Landroid/graphics/Bitmap;)V", 0, 3
                    )
                    // The label is set before the call, so a resume lands in the label 1 branch,
                    // which returns the resumed value after checking it for failure.
                    this.label = 1
                    // The call order comes from `processResource`: mark the text, recycle the
                    // inputs, save the result, and finally recycle the marked bitmap, even if
                    // saving throws.
                    stepResult = (handler::processResource as Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>)
                        .invoke(inputs, recycleInput, markStep, saveStep, recycleOutput, this)
                }
                return stepResult
            }
            2 -> {
                val manager = this.owner as ImageMarkerManager?
                val step = this.label
                val stepResult: Any?
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(o)
                        stepResult = o
                    } else {
                        StateChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        stepResult = null
                    }
                } else {
                    ResultChecks.throwOnFailure(o)
                    val handler = CompositeHandler.TYPE_THREE
                    // Same inputs as kind 1; the image-mark task also receives the manager.
                    val inputs = CollectionUtils.concat(ListUtils.singletonList(this.current as Bitmap?), inputValue as List<*>?)
                    val recycleInput = BoundMethodRef(
                        1, manager, ImageMarkerManager::class.java, "recycleBitmap",
                        "recycleBitmap(Landroid/graphics/Bitmap;)V", 0, 6
                    )
                    val markStep = MarkImageTask(
                        this.current as Bitmap?,
                        inputValue as List<*>?,
                        this.state as ImageMarkOptions?,
                        manager,
                        null
                    )
                    // Uses the same save task as kind 1, with image options instead of text
                    // options.
                    val saveStep = SaveMarkedImageTask(manager, extraValue as String?, this.state as ImageMarkOptions?, null, 6)
                    val recycleOutput = BoundMethodRef(
                        1, manager, ImageMarkerManager::class.java, "recycleBitmap",
                        "recycleBitmap(Landroid/graphics/Bitmap;)V", 0, 7
                    )
                    // As in kind 1, the label changes before the call so a resume returns the
                    // resumed value instead of rerunning the marking.
                    this.label = 1
                    stepResult = (handler::processResource as Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>)
                        .invoke(inputs, recycleInput, markStep, saveStep, recycleOutput, this)
                }
                return stepResult
            }
            else -> {
                val step = this.label
                val stepResult: Any?
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(o)
                        stepResult = o
                    } else {
                        StateChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        stepResult = null
                    }
                } else {
                    ResultChecks.throwOnFailure(o)
                    // Reads the layers from the draw request; a null request fails at the non-null
                    // cast before any drawing starts.
                    val context = this.current as DrawContext?
                    val job = DrawJob(
                        context,
                        (this.owner as DrawRequest).layers,
                        0,
                        context,
                        this.state as DrawTarget?,
                        inputValue as DrawCallback?,
                        extraValue as Bitmap? != null
                    )
                    // The `DrawJob` receives a flag telling it whether a bitmap was supplied, and
                    // the label is set before `run` so that a resume only checks the resumed value
                    // for failure.
                    this.label = 1
                    stepResult = job.run(context, this)
                }
                return stepResult
            }
        }
    }
}
