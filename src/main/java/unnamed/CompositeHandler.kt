/*
 * Gathers, in one class, several unrelated callbacks used elsewhere in the program, and the
 * constructor's `type` selects the behaviour of `dispatchEvent`. It supplies window bounds, read
 * through reflection with a fallback calculator, and builds window layout info from whichever
 * calculator `WindowCalculatorHolder.current()` returns. It builds session runners, looks up
 * message layouts for lite message classes and parses unknown protobuf fields with a depth limit.
 * It wraps WebView bridge calls into a script that runs on the view's looper, and turns
 * open-intent data into an Intent that `launchIntent` starts. `processResource` fixes the order
 * produce, release inputs, consume, release output, and the companion keeps preset instances per
 * type.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Shared callbacks whose behaviour is selected by [type].
 */
open class CompositeHandler(
    @JvmField val type: Int
) : WindowBoundsSource,
    SessionFactory,
    MessageInfoLookup,
    ExtractorSink,
    ComponentCreator,
    EventConsumer,
    ScriptBridge,
    TextMatcher {

    /**
     * Uses type 11, which is not 26, so `dispatchEvent` on such an instance takes the
     * `EventTarget` branch.
     */
    constructor() : this(11) {
        LinkedHashSet<Any?>(20)
    }

    /**
     * Uses type 25, which also falls to the `EventTarget` branch of `dispatchEvent`.
     */
    constructor(settings: ClientSettings?, context: RequestContext?) : this(25)

    override fun endTracks() = Unit

    /**
     * Every call returns a new `DiscardingTrackSink`, whatever the `id` and `type` are.
     */
    override fun track(
        id: Int,
        type: Int
    ): TrackSink =
        DiscardingTrackSink()

    /**
     * The seek index is accepted and not stored.
     */
    override fun seekMap(seekIndex: SeekIndex?) = Unit

    /**
     * Copies the spec into a `SessionState` and a `RetryTiming`, then hands both to the runner
     * together with a new single-thread executor, so each call gets its own executor.
     */
    fun createSession(spec: SessionSpec): SessionRunner {
        val version = spec.version
        val store = spec.store
        val name = spec.name
        val fallback = spec.fallback
        val state = SessionState(version, store, name, fallback)
        val service = Executors.newSingleThreadExecutor()
        val initialDelay = spec.initialDelay
        val period = spec.period
        // `delay` takes the spec's initial delay and `interval` takes its period; the two are not
        // interchangeable.
        val timing = RetryTiming()
        timing.delay = initialDelay
        timing.interval = period
        val clock = spec.clock
        val handler = spec.handler
        val sessionFallback = spec.fallback
        return SessionRunner(state, clock, timing, handler, sessionFallback, service)
    }

    override fun getMessageInfo(
        messageClass: Class<*>
    ): MessageLayout? {
        // Only subclasses of `LiteMessageBase` are looked up; this is the same test that
        // `supportsMessageType` uses.
        if (LiteMessageBase::class.java.isAssignableFrom(messageClass)) {
            try {
                // Takes the class's default instance and asks it for `dynamicMethod(3)`; the
                // result is cast to `MessageLayout`, so a null result passes through as null.
                return LiteMessageBase.defaultInstanceOf(messageClass.asSubclass(LiteMessageBase::class.java))
                    .dynamicMethod(3) as MessageLayout?
            } catch (exception: Exception) {
                // Any failure in the lookup or the cast is reported through `runtimeFailure`; null
                // is returned only if that call returns normally.
                StateChecks.runtimeFailure("Unable to get message info for " + messageClass.name, exception)
                return null
            }
        }
        // Classes outside `LiteMessageBase` are reported through `illegalArgument` instead of
        // being looked up.
        ArgChecks.illegalArgument("Unsupported message type: " + messageClass.name)
        return null
    }

    override fun getWindowBounds(
        activity: Activity
    ): Rect {
        val configuration: Configuration = activity.resources.configuration
        try {
            // Reads the hidden `windowConfiguration` field of `Configuration` and calls its
            // `getBounds` by reflection, because no public accessor is used here.
            val windowConfigurationField: Field = Configuration::class.java.getDeclaredField("windowConfiguration")
            windowConfigurationField.isAccessible = true
            val windowConfiguration = windowConfigurationField.get(configuration)
            val bounds = windowConfiguration!!.javaClass.getDeclaredMethod("getBounds").invoke(windowConfiguration)
            val rect = bounds as Rect
            // Returns a new `Rect` copied from the reflected one, so a caller that changes it
            // leaves the configuration's own rect untouched.
            return Rect(rect)
        } catch (exception: Exception) {
            // Only the four reflection failures fall back to the other calculator. Anything else
            // is rethrown, for example the `NullPointerException` from `!!` when the field holds
            // null.
            if (exception !is NoSuchFieldException &&
                exception !is NoSuchMethodException &&
                exception !is IllegalAccessException &&
                exception !is InvocationTargetException
            ) {
                throw exception
            }
            Log.w(WindowCalculatorHolder.TAG, exception)
            return AuxHandler.BOUNDS_FALLBACK.getWindowBounds(activity)
        }
    }

    override fun createExecutorProvider(
        container: ComponentHost
    ): Any =
        ExecutorWrapper(container.get(QualifiedKey(BackgroundQualifier::class.java, Executor::class.java)) as Executor)

    override fun supportsMessageType(
        messageClass: Class<*>
    ): Boolean =
        LiteMessageBase::class.java.isAssignableFrom(messageClass)

    /**
     * Bounds come from the calculator currently held by `WindowCalculatorHolder`, which need not
     * be this instance, and are paired with the density of the same activity.
     */
    override fun createWindowLayoutInfo(
        activity: Activity,
        densityProvider: DensityProvider
    ): WindowLayoutInfo {
        val bounds: Rect = WindowCalculatorHolder.current().getWindowBounds(activity)
        val box = BoundsBox(bounds)
        val density: Float = densityProvider.density(activity)
        return WindowLayoutInfo(box, density)
    }

    fun isTagged(sequence: CharSequence?): Boolean =
        sequence is TaggedText

    /**
     * Produces a value, runs [releaseInput] over [inputs] and hands the value to [consume].
     * The produced value is always released; the inputs are released again if that step was not completed.
     */
    suspend fun processResource(
        inputs: List<*>,
        releaseInput: (Any?) -> Any?,
        produce: suspend () -> Any?,
        consume: suspend (Any) -> Any?,
        releaseOutput: (Any?) -> Any?
    ): Any? {
        var output: Any? = null
        // Stays false until every input has gone through `releaseInput`, which tells the finally
        // block whether the inputs still need releasing.
        var inputsReleased = false
        try {
            // If `produce` throws, `output` stays null, so only the inputs are released.
            output = produce()
            for (element in inputs) {
                releaseInput(element)
            }
            inputsReleased = true
            // A null output passes the input release and then fails `checkNotNull`, so the inputs
            // are released once and no `releaseOutput` runs.
            return consume(checkNotNull(output))
        } finally {
            // Runs whether `consume` returns or throws, so `consume` must be done with the output
            // before it returns.
            if (output != null) {
                releaseOutput(output)
            }
            // If a `releaseInput` call throws partway through, this loop restarts from the first
            // element. With inputs [a, b] and a throw on b, `a` is released twice and `b` is
            // attempted twice.
            if (!inputsReleased) {
                for (element in inputs) {
                    releaseInput(element)
                }
            }
        }
    }

    /**
     * Builds a call to the method named `s` on `omidBridge`, guarded so it does nothing when the
     * page has no such object. For example, `callBridge(v, "setState", "foreground", 3)` produces
     * `if(window.omidBridge!==undefined){omidBridge.setState("foreground",3)}`.
     */
    fun callBridge(view: WebView?, s: String?, vararg os: Any?) {
        if (view != null) {
            val builder = StringBuilder(128)
            builder.append("if(window.omidBridge!==undefined){omidBridge.")
            builder.append(s)
            builder.append("(")
            for (o in os) {
                // Each argument is encoded in one of three ways: null becomes the literal `null`,
                // a string starting with `{` is inserted as is, and any other string goes inside
                // double quotes. Other objects are written through `append`.
                if (o == null) {
                    builder.append("null")
                } else if (o is String) {
                    val text = o.toString()
                    if (text.startsWith("{")) {
                        builder.append(text)
                    } else {
                        builder.append('"')
                        builder.append(text)
                        builder.append('"')
                    }
                } else {
                    builder.append(o)
                }
                builder.append(",")
            }
            // Drop the trailing comma after the last argument.
            if (os.isNotEmpty()) {
                builder.setLength(builder.length - 1)
            }
            val script = builder.append(")}").toString()
            // The script must run on the WebView's own thread; a view with no handler falls back
            // to the main looper.
            var handler: Handler? = view.handler
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // When the caller is already on that looper, the script runs at once; otherwise a
            // `BridgeScriptTask` carrying the view and script is posted.
            if (Looper.myLooper() == handler.looper) {
                evaluateJavascript(view, script)
                return
            }
            handler.post(BridgeScriptTask(this, view, script))
        }
    }

    override fun dispatchEvent(
        o: Any?
    ) {
        // Type 26 treats the event as a `QueuedTask`, which may be null, and hands it to the
        // shared background executor. Every other type casts the event to `EventTarget` and calls
        // it on the caller's thread, so a mismatched object fails at the cast.
        when (type) {
            26 -> {
                val task = o as QueuedTask?
                SharedExecutors.background.execute(QueuedTaskRunner(task, 2))
            }
            else -> {
                val target = o as EventTarget
                target.onEvent()
            }
        }
    }

    companion object {
        @JvmField
        var sharedInstance: CompositeHandler? = null

        /**
         * The presets cover types 1 to 5, 7 to 10 and 29; none is 26, so all of them dispatch
         * through `EventTarget`.
         */
        @JvmField
        val TYPE_ONE: CompositeHandler =
            CompositeHandler(1)

        @JvmField
        val TYPE_TWO: CompositeHandler =
            CompositeHandler(2)

        @JvmField
        val TYPE_THREE: CompositeHandler =
            CompositeHandler(3)

        @JvmField
        val TYPE_FOUR: CompositeHandler =
            CompositeHandler(4)

        @JvmField
        val TYPE_FIVE: CompositeHandler =
            CompositeHandler(5)

        @JvmField
        val TYPE_SEVEN: CompositeHandler =
            CompositeHandler(7)

        @JvmField
        val TYPE_EIGHT: CompositeHandler =
            CompositeHandler(8)

        @JvmField
        val TYPE_NINE: CompositeHandler =
            CompositeHandler(9)

        @JvmField
        val TYPE_TEN: CompositeHandler =
            CompositeHandler(10)

        @JvmField
        val TYPE_TWENTY_NINE: CompositeHandler =
            CompositeHandler(29)

        /**
         * Matching is exact and case-sensitive. `"bottomRight"`, any unknown string and
         * `"TopLeft"` all map to `BOTTOM_RIGHT`.
         */
        @JvmStatic
        fun parsePosition(
            s: String
        ): OverlayPosition =
            when (s) {
                "topLeft" -> OverlayPosition.TOP_LEFT
                "topCenter" -> OverlayPosition.TOP_CENTER
                "topRight" -> OverlayPosition.TOP_RIGHT
                "bottomLeft" -> OverlayPosition.BOTTOM_LEFT
                "bottomCenter" -> OverlayPosition.BOTTOM_CENTER
                "center" -> OverlayPosition.CENTER
                else -> OverlayPosition.BOTTOM_RIGHT
            }

        /**
         * Has two paths. With `useCustomTab`, the intent's data URI goes to the shared launcher,
         * and its result code is reported to `resultListener`. Otherwise the intent is started,
         * either tracked or plainly depending on a feature flag, and the listener receives a
         * launched/not-launched boolean.
         */
        @JvmStatic
        fun launchIntent(
            context: Context,
            intent: Intent,
            launchListener: LaunchListener?,
            resultListener: LaunchResultListener?,
            useCustomTab: Boolean,
            tracker: LaunchTracker?,
            s: String?,
            bundle: Bundle?
        ): Boolean {
            if (useCustomTab) {
                val data: Uri? = intent.data
                var result: Int
                try {
                    result = ServiceLocator.shared.launcher.openCustomTab(context, data, bundle)
                    // Runs whenever `openCustomTab` returns without throwing, whatever code it
                    // returned.
                    launchListener?.onLaunched()
                } catch (exception: ActivityNotFoundException) {
                    AdLog.warn(exception.message)
                    // A missing activity is reported as code 6 instead of propagating.
                    result = 6
                }
                resultListener?.onCustomTabResult(result)
                // Only code 5 counts as success; any other code, including the 6 above, returns
                // false.
                return result == 5
            }
            return try {
                val uri: String = intent.toURI()
                AdLog.debug("Launching an intent: " + uri)
                // The flag value is cast to `Boolean`, so a flag holding another type throws
                // `ClassCastException` here instead of launching.
                if (ClientConfig.INSTANCE.flags.read(FeatureFlags.LAUNCH_WITH_TRACKING) as Boolean) {
                    IntentLauncher.startTrackedActivity(context, intent, tracker, s)
                } else {
                    IntentLauncher.startActivity(context, intent)
                }
                launchListener?.onLaunched()
                resultListener?.onActivityLaunched(true)
                true
            } catch (exception: ActivityNotFoundException) {
                AdLog.warn(exception.message)
                resultListener?.onActivityLaunched(false)
                false
            }
        }

        @JvmStatic
        fun launchFromGmsg(
            context: Context,
            data: OpenIntentData?,
            launchListener: LaunchListener?,
            resultListener: LaunchResultListener?,
            tracker: LaunchTracker?,
            s: String?
        ): Boolean {
            // Returns false when the data is null.
            if (data == null) {
                AdLog.warn("No intent data for launcher overlay.")
                return false
            }
            FeatureFlags.initialize(context)
            val explicitIntent: Intent? = data.intent
            // An explicit intent is used as is; of the remaining data, only `useCustomTab` and
            // `extras` still apply.
            if (explicitIntent != null) {
                return launchIntent(context, explicitIntent, launchListener, resultListener, data.useCustomTab, tracker, s, data.extras)
            }
            val intent = Intent()
            val url = data.url
            // A null or empty URL ends the launch before any intent fields are set.
            if (TextUtils.isEmpty(url)) {
                AdLog.warn("Open GMSG did not contain a URL.")
                return false
            }
            val mimeType = data.mimeType
            // Sets the MIME type together with the URI when one is given, because Android's
            // `setData` alone clears any type.
            if (!TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(Uri.parse(url), mimeType)
            } else {
                intent.setData(Uri.parse(url))
            }
            intent.setAction("android.intent.action.VIEW")
            val packageName = data.packageName
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName)
            }
            val componentName = data.componentName
            if (!TextUtils.isEmpty(componentName)) {
                // Splits at the first slash only. `"pkg/cls"` gives `["pkg", "cls"]`, `"pkg/a/b"`
                // gives `["pkg", "a/b"]`, and a name with no slash gives one part and aborts.
                val parts: List<String> = componentName.split("/", limit = 2)
                if (parts.size < 2) {
                    AdLog.warn("Could not parse component name from open GMSG: " + componentName)
                    return false
                }
                intent.setClassName(
                    parts.get(0),
                    parts.get(1)
                )
            }
            val flagsText = data.flags
            // The flags are parsed as decimal. Text such as `"12x"` fails to parse and leaves
            // `flags` at 0, so `addFlags` changes nothing and the launch continues.
            if (!TextUtils.isEmpty(flagsText)) {
                var flags = 0
                try {
                    flags = Integer.parseInt(flagsText)
                } catch (exception: NumberFormatException) {
                    AdLog.warn("Could not parse intent flags.")
                }
                intent.addFlags(flags)
            }
            // The opt-out flag takes precedence: when it is set, the prepare-custom-tab step is
            // skipped even if that flag is also on.
            if (ClientConfig.INSTANCE.flags.read(FeatureFlags.OPT_OUT_CUSTOM_TABS) as Boolean) {
                intent.addFlags(268435456)
                intent.putExtra(
                    "android.support.customtabs.extra.user_opt_out",
                    true
                )
            } else if (ClientConfig.INSTANCE.flags.read(FeatureFlags.PREPARE_CUSTOM_TABS) as Boolean) {
                IntentLauncher.prepareCustomTab(context, intent)
            }
            return launchIntent(context, intent, launchListener, resultListener, data.useCustomTab, tracker, s, data.extras)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parseField(
            depth: Int,
            target: Any?,
            reader: FieldReader
        ): Boolean {
            // Reads the standard protobuf tag layout: the field number sits above the low three
            // bits, and the wire type sits in them. Each value is stored under a tag rebuilt from
            // both parts, so tag 8 means field 1, wire type 0, stored under key 8.
            val input: CodedInput = reader.input as CodedInput
            val tag: Int = reader.tag
            val fieldNumber: Int = tag ushr 3
            val wireType: Int = tag and 7
            return when (wireType) {
                0 -> {
                    reader.requireWireType(0)
                    (target as UnknownFields).storeField(fieldNumber shl 3, input.readInt64())
                    true
                }
                1 -> {
                    reader.requireWireType(1)
                    (target as UnknownFields).storeField((fieldNumber shl 3) or 1, input.readFixed64())
                    true
                }
                // A length-delimited field is read through `readBytes` without a `requireWireType`
                // check.
                2 -> {
                    (target as UnknownFields).storeField((fieldNumber shl 3) or 2, reader.readBytes())
                    true
                }
                // A group starting at field 2 has start tag 19 and must end with tag 20 (2 shl 3,
                // or 4). Its nested fields are collected into a fresh `UnknownFields`.
                3 -> {
                    val group: UnknownFields = UnknownFields.newInstance()
                    val startTag: Int = fieldNumber shl 3
                    // Nesting is capped: at depth 98 the nested fields are read at depth 99, while
                    // at depth 99 the message is reported as malformed.
                    if (depth + 1 < 100) {
                        // Stops at end of input (`MAX_VALUE`) or when a nested call returns false,
                        // which an end-group tag at a depth above zero does.
                        while (reader.nextFieldNumber() != Integer.MAX_VALUE &&
                            parseField(depth + 1, group, reader)
                        ) {
                        }
                        val endTag: Int = 4 or (fieldNumber shl 3)
                        if (endTag == reader.tag) {
                            // The group is made immutable before it is stored under its start tag.
                            if (group.isMutable) {
                                group.isMutable = false
                            }
                            (target as UnknownFields).storeField(startTag or 3, group)
                            true
                        } else {
                            ProtocolErrors.malformed(
                                "Protocol message end-group tag did not match expected tag."
                            )
                            false
                        }
                    } else {
                        ProtocolErrors.malformed(
                            "Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit."
                        )
                        false
                    }
                }
                // An end-group tag only makes sense inside a group. At depth 0 it is malformed;
                // deeper, it returns false so the enclosing loop can check the tag.
                4 -> {
                    if (depth != 0) {
                        false
                    } else {
                        ProtocolErrors.malformed(
                            "Protocol message end-group tag did not match expected tag."
                        )
                        false
                    }
                }
                5 -> {
                    reader.requireWireType(5)
                    (target as UnknownFields).storeField((fieldNumber shl 3) or 5, input.readFixed32())
                    true
                }
                else -> {
                    ProtocolErrors.invalidWireType()
                    false
                }
            }
        }

        @JvmStatic
        fun getUnknownFields(
            o: Any?
        ): UnknownFields {
            val message = o as LiteMessage
            var unknownFields: UnknownFields = message.unknownFields
            // Checks identity with the shared default instance, so the first write gets a fresh
            // per-message set and nothing is ever stored into the shared default.
            if (unknownFields === UnknownFields.DEFAULT_INSTANCE) {
                unknownFields = UnknownFields.newInstance()
                message.unknownFields = unknownFields
            }
            return unknownFields
        }

        @JvmStatic
        fun evaluateJavascript(
            view: WebView?,
            script: String?
        ) {
            // A null view or a null or empty script is skipped without any call.
            if (view == null || TextUtils.isEmpty(script)) {
                return
            }
            // Any exception from either attempt is caught here, so callers get no signal that the
            // script failed.
            try {
                try {
                    view.evaluateJavascript(script!!, null)
                } catch (exception: IllegalStateException) {
                    val builder: StringBuilder = StringBuilder()
                    builder.append("javascript: ")
                    builder.append(script)
                    view.loadUrl(builder.toString())
                }
            } catch (exception: Exception) {
                exception.message
            }
        }
    }
}
