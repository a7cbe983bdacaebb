/*
 * Declares the JNI entry points of the native proxy core and wraps the newer, optional exports in
 * fallbacks. Each wrapper first calls the newer symbol. If the call throws an UnsatisfiedLinkError
 * that isMissingNativeMethod classifies as a missing symbol, the wrapper sets a volatile flag and
 * takes a fallback: an older export with fewer parameters, nProxyRefreshNodes, a null result or
 * the caller's own value. Within this object the flags are only ever set to true, so once a symbol
 * is found missing, every later call goes straight to the fallback. The decode helpers turn the
 * raw arrays that native code returns into typed results, and return null when the shape or the
 * values don't match.
 */
package io.welteza.sdk.jni

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.log.SlsRuntimeConfig
import io.welteza.sdk.proxy.LinePoolRefreshOutcome
import io.welteza.sdk.proxy.LinePoolRefreshResult
import io.welteza.sdk.proxy.ProxyStatistics
import java.util.ArrayList
import kotlin.jvm.JvmStatic

/**
 * 原生桥：所有 native 函数集中声明。
 * 方法名和签名与真实 core .so 中的 JNI 导出一致，不可修改。
 */
object NativeBridge {
    @Volatile
    private var nProxyCreateV2Missing = false

    /**
     * Same role as nProxyCreateV2Missing, but for nProxyCreateSharedV2, and read only by
     * nProxyCreateSharedCompat.
     */
    @Volatile
    private var nProxyCreateSharedV2Missing = false

    /**
     * Set by nProxyRefreshLinePoolDetailedCompat when a refresh result reports that the detailed
     * symbol is unavailable.
     */
    @Volatile
    private var nProxyRefreshLinePoolDetailedMissing = false

    /**
     * Once true, nProxySetWatchdogEnabledCompat no longer calls native code and returns the
     * requested value.
     */
    @Volatile
    private var nProxySetWatchdogEnabledMissing = false

    /**
     * Once true, nProxyGetPathCEdgeNodeSnapshotJsonCompat returns null without calling native
     * code.
     */
    @Volatile
    private var nProxyGetPathCEdgeNodeSnapshotJsonMissing = false

    /**
     * Holds the outcome of one line-pool refresh attempt. With detailedSymbolAvailable true,
     * detail is whatever the detailed call returned (null included) and legacyNodeCount is null.
     * With it false, detail is null and legacyNodeCount holds the count from nProxyRefreshNodes.
     */
    internal data class LinePoolRefreshNativeCall(
        val detailedSymbolAvailable: Boolean,
        val detail: Array<Any?>?,
        val legacyNodeCount: Int?,
    )

    /**
     * Takes the 26 parameters of nProxyCreate plus six more, inserted before warmPoolEnabled:
     * activeTransferWindowMs, stickyDataRoute, goodputMonitorEnabled, routeStallThresholdMs,
     * minHealthyLifetimeMs and governanceProfileOrdinal. Call it through nProxyCreateCompat so
     * that a library without this export still works.
     */
    @JvmStatic
    external fun nProxyCreateV2(
        encodedConfig: String?,
        clientId: String?,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String?,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        activeTransferWindowMs: Long,
        stickyDataRoute: Boolean,
        goodputMonitorEnabled: Boolean,
        routeStallThresholdMs: Long,
        minHealthyLifetimeMs: Long,
        governanceProfileOrdinal: Int,
        warmPoolEnabled: Boolean,
    ): Long

    /**
     * Shared counterpart of nProxyCreateV2 with the same 32 parameters. It falls back to
     * nProxyCreateShared through nProxyCreateSharedCompat.
     */
    @JvmStatic
    external fun nProxyCreateSharedV2(
        encodedConfig: String?,
        clientId: String?,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String?,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        activeTransferWindowMs: Long,
        stickyDataRoute: Boolean,
        goodputMonitorEnabled: Boolean,
        routeStallThresholdMs: Long,
        minHealthyLifetimeMs: Long,
        governanceProfileOrdinal: Int,
        warmPoolEnabled: Boolean,
    ): Long

    /**
     * decodeLinePoolRefresh accepts this raw array only as exactly four entries: an Int outcome
     * ordinal, a String error, a Boolean and an Int node count. Call it through
     * nProxyRefreshLinePoolDetailedCompat, which handles a missing symbol.
     */
    @JvmStatic
    external fun nProxyRefreshLinePoolDetailed(handle: Long): Array<Any?>?

    @JvmStatic
    fun nProxyCreateCompat(
        encodedConfig: String,
        clientId: String,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        activeTransferWindowMs: Long,
        stickyDataRoute: Boolean,
        goodputMonitorEnabled: Boolean,
        routeStallThresholdMs: Long,
        minHealthyLifetimeMs: Long,
        governanceProfileOrdinal: Int,
        warmPoolEnabled: Boolean,
    ): Long {
        // Skips the V2 attempt once it is known to fail, so later creations don't throw and catch
        // the same link error each time.
        if (!nProxyCreateV2Missing) {
            try {
                // On success the V2 result is returned at once and the legacy call below is never
                // reached.
                return nProxyCreateV2(
                    encodedConfig,
                    clientId,
                    port,
                    protocolOrdinal,
                    bindAddress,
                    failoverBehaviorOrdinal,
                    failoverTimeoutMs,
                    failoverBufferSize,
                    sessionTimeoutMs,
                    maxTcpSessions,
                    maxUdpSessions,
                    tcpSessionTimeoutMs,
                    nodeReadTimeoutMs,
                    vpnBypassEnabled,
                    debugLogging,
                    nodeStuckThresholdMs,
                    clientActiveThresholdMs,
                    networkChangeDebounceMs,
                    networkChangeCooldownMs,
                    tcpAcceptRateLimitPerSec,
                    tcpAcceptBurst,
                    tcpNodeConnectMaxConcurrent,
                    tcpNodeConnectPermitTimeoutMs,
                    nodeDialTimeoutMs,
                    uploadReadChunkBytes,
                    activeTransferWindowMs,
                    stickyDataRoute,
                    goodputMonitorEnabled,
                    routeStallThresholdMs,
                    minHealthyLifetimeMs,
                    governanceProfileOrdinal,
                    warmPoolEnabled,
                )
            } catch (error: UnsatisfiedLinkError) {
                // Only a link error that names the expected method and matches a missing-symbol
                // message is absorbed. Any other UnsatisfiedLinkError, including one whose message
                // is null, propagates to the caller.
                if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
                // Recording the miss here means the next call skips the try block. Control then
                // falls through to the legacy call for this request.
                nProxyCreateV2Missing = true
            }
        }

        // The legacy export has no slots for the six V2-only settings (activeTransferWindowMs
        // through governanceProfileOrdinal), so on this path their values are dropped without any
        // error.
        return nProxyCreate(
            encodedConfig,
            clientId,
            port,
            protocolOrdinal,
            bindAddress,
            failoverBehaviorOrdinal,
            failoverTimeoutMs,
            failoverBufferSize,
            sessionTimeoutMs,
            maxTcpSessions,
            maxUdpSessions,
            tcpSessionTimeoutMs,
            nodeReadTimeoutMs,
            vpnBypassEnabled,
            debugLogging,
            nodeStuckThresholdMs,
            clientActiveThresholdMs,
            networkChangeDebounceMs,
            networkChangeCooldownMs,
            tcpAcceptRateLimitPerSec,
            tcpAcceptBurst,
            tcpNodeConnectMaxConcurrent,
            tcpNodeConnectPermitTimeoutMs,
            nodeDialTimeoutMs,
            uploadReadChunkBytes,
            warmPoolEnabled,
        )
    }

    /**
     * Mirrors nProxyCreateCompat, but it uses its own flag and the shared exports, so one create
     * path can fall back while the other still uses V2.
     */
    @JvmStatic
    fun nProxyCreateSharedCompat(
        encodedConfig: String,
        clientId: String,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        activeTransferWindowMs: Long,
        stickyDataRoute: Boolean,
        goodputMonitorEnabled: Boolean,
        routeStallThresholdMs: Long,
        minHealthyLifetimeMs: Long,
        governanceProfileOrdinal: Int,
        warmPoolEnabled: Boolean,
    ): Long {
        // Skips the V2 attempt once it is known to fail, so later calls don't throw and catch the
        // same link error each time.
        if (!nProxyCreateSharedV2Missing) {
            try {
                // On success the V2 result is returned at once and the legacy call below is never
                // reached.
                return nProxyCreateSharedV2(
                    encodedConfig,
                    clientId,
                    port,
                    protocolOrdinal,
                    bindAddress,
                    failoverBehaviorOrdinal,
                    failoverTimeoutMs,
                    failoverBufferSize,
                    sessionTimeoutMs,
                    maxTcpSessions,
                    maxUdpSessions,
                    tcpSessionTimeoutMs,
                    nodeReadTimeoutMs,
                    vpnBypassEnabled,
                    debugLogging,
                    nodeStuckThresholdMs,
                    clientActiveThresholdMs,
                    networkChangeDebounceMs,
                    networkChangeCooldownMs,
                    tcpAcceptRateLimitPerSec,
                    tcpAcceptBurst,
                    tcpNodeConnectMaxConcurrent,
                    tcpNodeConnectPermitTimeoutMs,
                    nodeDialTimeoutMs,
                    uploadReadChunkBytes,
                    activeTransferWindowMs,
                    stickyDataRoute,
                    goodputMonitorEnabled,
                    routeStallThresholdMs,
                    minHealthyLifetimeMs,
                    governanceProfileOrdinal,
                    warmPoolEnabled,
                )
            } catch (error: UnsatisfiedLinkError) {
                // Rethrows any link error that isMissingNativeMethod does not classify as a
                // missing symbol.
                if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
                // Only the shared flag is set; nProxyCreateV2Missing is left as it is.
                nProxyCreateSharedV2Missing = true
            }
        }

        // As in nProxyCreateCompat, the six V2-only settings are not passed to the legacy shared
        // export.
        return nProxyCreateShared(
            encodedConfig,
            clientId,
            port,
            protocolOrdinal,
            bindAddress,
            failoverBehaviorOrdinal,
            failoverTimeoutMs,
            failoverBufferSize,
            sessionTimeoutMs,
            maxTcpSessions,
            maxUdpSessions,
            tcpSessionTimeoutMs,
            nodeReadTimeoutMs,
            vpnBypassEnabled,
            debugLogging,
            nodeStuckThresholdMs,
            clientActiveThresholdMs,
            networkChangeDebounceMs,
            networkChangeCooldownMs,
            tcpAcceptRateLimitPerSec,
            tcpAcceptBurst,
            tcpNodeConnectMaxConcurrent,
            tcpNodeConnectPermitTimeoutMs,
            nodeDialTimeoutMs,
            uploadReadChunkBytes,
            warmPoolEnabled,
        )
    }

    /**
     * Returns a LinePoolRefreshNativeCall instead of a decoded result, so the caller can tell a
     * detailed answer from a plain legacy node count.
     */
    @JvmStatic
    internal fun nProxyRefreshLinePoolDetailedCompat(handle: Long): LinePoolRefreshNativeCall {
        // Builds the same shape that invokeOptionalLinePoolRefresh produces on fallback, so
        // callers see no difference between the first miss and every later one.
        if (nProxyRefreshLinePoolDetailedMissing) {
            return LinePoolRefreshNativeCall(
                detailedSymbolAvailable = false,
                detail = null,
                legacyNodeCount = nProxyRefreshNodes(handle),
            )
        }
        // invokeOptionalLinePoolRefresh keeps no state of its own, so the flag is set here from
        // its result. A detailed call that returns null still counts as available and does not set
        // the flag.
        return invokeOptionalLinePoolRefresh(
            detailedCall = { nProxyRefreshLinePoolDetailed(handle) },
            legacyCall = { nProxyRefreshNodes(handle) },
        ).also { result ->
            if (!result.detailedSymbolAvailable) nProxyRefreshLinePoolDetailedMissing = true
        }
    }

    /**
     * Returns null both when the symbol is missing and when native code itself returns null, so
     * callers cannot tell these two cases apart.
     */
    @JvmStatic
    internal fun nProxyGetPathCEdgeNodeSnapshotJsonCompat(handle: Long): String? {
        // After the first miss this returns null without trying the native call again.
        if (nProxyGetPathCEdgeNodeSnapshotJsonMissing) return null
        return try {
            nProxyGetPathCEdgeNodeSnapshotJson(handle)
        } catch (error: UnsatisfiedLinkError) {
            // A link error that isMissingNativeMethod does not recognise is rethrown and leaves
            // the flag unchanged.
            if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
            nProxyGetPathCEdgeNodeSnapshotJsonMissing = true
            null
        }
    }

    /**
     * Returns the native Boolean when the export exists. Otherwise it returns the enabled argument
     * unchanged, as if the request had been applied, even though no native call ran.
     */
    @JvmStatic
    fun nProxySetWatchdogEnabledCompat(handle: Long, enabled: Boolean): Boolean {
        // Once the export is known to be missing, the requested value is echoed back without
        // calling native code.
        if (nProxySetWatchdogEnabledMissing) return enabled
        return try {
            nProxySetWatchdogEnabled(handle, enabled)
        } catch (error: UnsatisfiedLinkError) {
            // The flag is set only for a recognised missing-symbol error; any other link error is
            // rethrown.
            if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
            nProxySetWatchdogEnabledMissing = true
            enabled
        }
    }

    /**
     * Prefer nProxySetWatchdogEnabledCompat; calling this directly against a library without the
     * export throws UnsatisfiedLinkError.
     */
    @JvmStatic
    external fun nProxySetWatchdogEnabled(handle: Long, enabled: Boolean): Boolean

    // Tells a missing JNI symbol apart from other link failures by inspecting the error message.
    @JvmStatic
    internal fun isMissingNativeMethod(error: UnsatisfiedLinkError, methodName: String): Boolean {
        // A link error without a message is never treated as a missing symbol, so every compat
        // caller rethrows it.
        val message = error.message ?: return false
        // Both conditions must hold: the message contains methodName, and it also matches one of
        // several message forms. The last form requires a given prefix and suffix, plus methodName
        // joined to another fragment.
        return message.contains(methodName) && (
            message.contains(Hf8d9d0c8._se_v1("")) ||
                message.contains(Hf8d9d0c8._se_v1("")) ||
                message.contains(Hf8d9d0c8._se_v1("")) ||
                (message.startsWith(Hf8d9d0c8._se_v1("")) &&
                    message.endsWith(Hf8d9d0c8._se_v1("")) &&
                    message.contains(Hf8d9d0c8._se_v1("") + methodName))
            )
    }

    /**
     * Legacy shared creation with 26 parameters; nProxyCreateSharedCompat uses it when
     * nProxyCreateSharedV2 is missing.
     */
    @JvmStatic
    external fun nProxyCreateShared(
        encodedConfig: String?,
        clientId: String?,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String?,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        warmPoolEnabled: Boolean,
    ): Long

    /**
     * Legacy creation with 26 parameters; nProxyCreateCompat uses it when nProxyCreateV2 is
     * missing.
     */
    @JvmStatic
    external fun nProxyCreate(
        encodedConfig: String?,
        clientId: String?,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String?,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        warmPoolEnabled: Boolean,
    ): Long

    /**
     * Takes separate UDP and TCP encoded configs in front of the same 31 remaining parameters as
     * nProxyCreateV2. No fallback in this object wraps it, so a missing export reaches the caller
     * as UnsatisfiedLinkError.
     */
    @JvmStatic
    external fun nProxyCreateDualIdentityV2(
        udpEncodedConfig: String?,
        tcpEncodedConfig: String?,
        clientId: String?,
        port: Int,
        protocolOrdinal: Int,
        bindAddress: String?,
        failoverBehaviorOrdinal: Int,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
        activeTransferWindowMs: Long,
        stickyDataRoute: Boolean,
        goodputMonitorEnabled: Boolean,
        routeStallThresholdMs: Long,
        minHealthyLifetimeMs: Long,
        governanceProfileOrdinal: Int,
        warmPoolEnabled: Boolean,
    ): Long

    /**
     * The timeout is passed in seconds as a Double, not in milliseconds like the create
     * parameters.
     */
    @JvmStatic external fun nProxyStartWithTimeout(handle: Long, timeoutSec: Double, callbackId: Long)
    @JvmStatic external fun nProxyIsReady(handle: Long): Boolean
    @JvmStatic external fun nProxyStatus(handle: Long): Int
    @JvmStatic external fun nProxyPort(handle: Long): Int
    /**
     * Returns a raw, untyped array that nothing in this object decodes.
     */
    @JvmStatic external fun nProxyHealthSnapshot(handle: Long): Array<Any?>?
    internal fun decodeSlsRuntimeConfig(fields: Array<String>?): SlsRuntimeConfig? {
        // Exactly six entries are required; an array of five or seven, or null, yields null.
        if (fields == null || fields.size != 6) return null
        // The first entry must equal one of two marker strings. Any other value yields null for
        // the whole config instead of a default enabled state.
        val enabled = when (fields[0]) {
            Hf8d9d0c8._se_v1("") -> false
            Hf8d9d0c8._se_v1("") -> true
            else -> return null
        }
        // Entries 1 to 5 map in order to host, project, logstore, metrics logstore and trace
        // logstore, and none of them is checked.
        return SlsRuntimeConfig(
            enabled = enabled,
            endpointHost = fields[1],
            project = fields[2],
            logstore = fields[3],
            metricsLogstore = fields[4],
            traceLogstore = fields[5],
        )
    }

    internal fun decodeLinePoolRefresh(fields: Array<Any?>?): Pair<LinePoolRefreshResult, Int>? {
        // Any other length, or null (as when the detailed call returned null), yields null.
        if (fields == null || fields.size != 4) return null
        // The safe casts accept only boxed Integer, String and Boolean values, so a wrong type in
        // any slot yields null and no exception.
        val outcomeId = fields[0] as? Int ?: return null
        val error = fields[1] as? String ?: return null
        val available = fields[2] as? Boolean ?: return null
        val nodeCount = fields[3] as? Int ?: return null
        // getOrNull turns a negative or out-of-range ordinal into null. For example, with four
        // outcome constants, id 4 or -1 rejects the whole array.
        val outcome = LinePoolRefreshOutcome.values().getOrNull(outcomeId) ?: return null
        // Whether the error is exposed depends only on whether the error string equals a fixed
        // marker value.
        val shouldExposeError = error == Hf8d9d0c8._se_v1("")
        // The Boolean in slot 2 must agree with that marker test. For example, available true with
        // an error that differs from the marker is rejected.
        if (available != shouldExposeError) return null
        // When the error is exposed, the outcome must be FAILED; any other outcome makes the array
        // inconsistent and yields null.
        if (shouldExposeError && outcome != LinePoolRefreshOutcome.FAILED) return null
        // Returns the parsed outcome and error together with the node count from slot 3.
        return LinePoolRefreshResult(outcome, error) to nodeCount
    }
    /**
     * The lambdas let the fallback logic run without the real native functions. legacyCall runs
     * only after detailedCall fails with a missing-symbol error, and any other error propagates.
     */
    internal fun invokeOptionalLinePoolRefresh(
        detailedCall: () -> Array<Any?>?,
        legacyCall: () -> Int,
    ): LinePoolRefreshNativeCall {
        return try {
            // A successful detailed call leaves legacyNodeCount null, so the legacy count is never
            // fetched in that case.
            LinePoolRefreshNativeCall(true, detailedCall(), null)
        } catch (error: UnsatisfiedLinkError) {
            if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
            // An exception thrown by legacyCall itself is not caught here.
            LinePoolRefreshNativeCall(false, null, legacyCall())
        }
    }
    /**
     * Same missing-symbol-to-null rule as nProxyGetPathCEdgeNodeSnapshotJsonCompat, but without a
     * flag, so each call tries pathCCall again.
     */
    internal fun invokeOptionalPathCEdgeNodeSnapshot(pathCCall: () -> String?): String? {
        return try {
            pathCCall()
        } catch (error: UnsatisfiedLinkError) {
            if (!isMissingNativeMethod(error, Hf8d9d0c8._se_v1(""))) throw error
            null
        }
    }
    /**
     * Returns a raw array that nothing in this object decodes; the numeric code from
     * nProxyLastDiagnosticCode can be turned into text with the nDiagCode functions below.
     */
    @JvmStatic external fun nProxyGetDiagnosticInfo(handle: Long): Array<Any?>?
    @JvmStatic external fun nProxyLastDiagnosticCode(handle: Long): Int
    /**
     * transport is an Int code and linkFingerprint may be null.
     */
    @JvmStatic external fun nProxyNotifyNetworkChange(handle: Long, isAvailable: Boolean, transport: Int, linkFingerprint: String?)
    /**
     * Returns a Boolean that callers can poll; its meaning is decided in native code.
     */
    @JvmStatic external fun nProxyPollNetworkChangeDue(handle: Long): Boolean
    @JvmStatic external fun nProxyNotifyLifecycle(handle: Long, foreground: Boolean)
    @JvmStatic external fun nProxyBlacklistedNodeCount(handle: Long): Int
    @JvmStatic external fun nProxyAvailableNodeCount(handle: Long): Int
    /**
     * nProxyStop and nProxyDestroy are separate exports, so stopping and releasing are distinct
     * calls.
     */
    @JvmStatic external fun nProxyStop(handle: Long)
    @JvmStatic external fun nProxyDestroy(handle: Long)
    /**
     * The returned ProxyStatistics and TcpInfo objects are built by native code, so their Kotlin
     * constructors and fields must stay compatible with it.
     */
    @JvmStatic external fun nProxyGetStatistics(handle: Long): ProxyStatistics
    @JvmStatic external fun nProxyGetTcpInfo(handle: Long): NativeQueryBridge.TcpInfo
    @JvmStatic external fun nProxyGetAllTcpInfo(handle: Long): ArrayList<NativeQueryBridge.TcpInfo>
    /**
     * Four separate exports return config strings for a handle, and any of them may return null.
     */
    @JvmStatic external fun nProxyGetOriginalDecodedConfig(handle: Long): String?
    @JvmStatic external fun nProxyGetFullDecodedConfig(handle: Long): String?
    @JvmStatic external fun nProxyGetDecodedConfig(handle: Long): String?
    @JvmStatic external fun nProxyGetOnlineConfigInfo(handle: Long): Array<String?>?
    @JvmStatic external fun nProxyIsOnlineConfigReady(handle: Long): Boolean
    /**
     * Returns the encoded config as a nullable String.
     */
    @JvmStatic external fun nProxyGetEncodedConfig(handle: Long): String?
    @JvmStatic external fun nProxyGetEdgeNodeSnapshotJson(handle: Long): String?
    @JvmStatic external fun nProxyGetPathCEdgeNodeSnapshotJson(handle: Long): String?
    @JvmStatic external fun nProxyClearShared()
    /**
     * proxyId is a Long passed along with the handle.
     */
    @JvmStatic external fun nProxySetEventSink(handle: Long, proxyId: Long)
    /**
     * Returns a node count as an Int; the line-pool fallbacks above use it when the detailed
     * export is missing.
     */
    @JvmStatic external fun nProxyRefreshNodes(handle: Long): Int
    /**
     * Returns raw strings that decodeSlsRuntimeConfig can parse only if there are exactly six of
     * them with a valid first entry.
     */
    @JvmStatic external fun nProxyCopySlsConfig(handle: Long): Array<String>?

    @JvmStatic external fun nDiagCodeSlug(code: Int): String?
    @JvmStatic external fun nDiagCodeFromStr(rawCode: String?): Int
    /**
     * Converts between Int diagnostic codes and strings; each String result may be null.
     */
    @JvmStatic external fun nDiagCodeStr(code: Int): String?
    @JvmStatic external fun nDiagCodeUserMessage(code: Int): String?
}
