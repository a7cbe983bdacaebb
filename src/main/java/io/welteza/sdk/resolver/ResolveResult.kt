package io.welteza.sdk.resolver

/**
 * 多互联网接入点（NodeInfo）解析结果。
 *
 * @param nodes 候选互联网接入点列表。
 * @param recommended 服务端推荐的 nodeId；不在列表中时回落到第一个候选节点。
 * @param ttl 当前解析结果的有效秒数。
 * @param keyVersion 签名 key version。
 * @param signingKey 签名 key。
 * @param expiresAtMillis 过期时间戳（毫秒）；为 null 时不视为过期。
 * @param connectionLimitPolicyWireJson `connection_limit` 策略的 JSON；可为 null。
 * @param connectionLimitPolicyResolveGeneration 上述策略对应的解析代数。
 * @param serverOrdered 为 true 时 nodes 列表已按优先级排序。
 */
data class ResolveResult(
    val nodes: List<NodeInfo>,
    val recommended: String,
    val ttl: Int,
    val keyVersion: Int,
    val signingKey: ByteArray,
    val expiresAtMillis: Long? = null,
    val connectionLimitPolicyWireJson: String? = null,
    val connectionLimitPolicyResolveGeneration: Long = 0L,
    val serverOrdered: Boolean = false,
) {
    /**
     * 返回服务端推荐节点；若推荐 id 不在列表中，则回落到第一个候选节点。
     */
    fun getRecommendedNode(): NodeInfo? = nodes.firstOrNull { it.id == recommended } ?: nodes.firstOrNull()

    /**
     * 候选接入点列表是否为空。
     */
    fun isEmpty(): Boolean = nodes.isEmpty()

    /**
     * 判断当前时间是否已超过 expiresAtMillis。
     */
    fun isExpired(): Boolean = expiresAtMillis?.let { System.currentTimeMillis() > it } ?: false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ResolveResult
        if (nodes != other.nodes) return false
        if (recommended != other.recommended) return false
        if (ttl != other.ttl) return false
        if (keyVersion != other.keyVersion) return false
        if (!signingKey.contentEquals(other.signingKey)) return false
        if (expiresAtMillis != other.expiresAtMillis) return false
        if (connectionLimitPolicyWireJson != other.connectionLimitPolicyWireJson) return false
        if (connectionLimitPolicyResolveGeneration != other.connectionLimitPolicyResolveGeneration) return false
        if (serverOrdered != other.serverOrdered) return false
        return true
    }

    override fun hashCode(): Int {
        var result = nodes.hashCode()
        result = 31 * result + recommended.hashCode()
        result = 31 * result + ttl
        result = 31 * result + keyVersion
        result = 31 * result + signingKey.contentHashCode()
        result = 31 * result + (expiresAtMillis?.hashCode() ?: 0)
        result = 31 * result + (connectionLimitPolicyWireJson?.hashCode() ?: 0)
        result = 31 * result + connectionLimitPolicyResolveGeneration.hashCode()
        result = 31 * result + serverOrdered.hashCode()
        return result
    }

    // signingKey 是 ByteArray：data class 自动生成的 equals/hashCode 按引用而非内容比较，
    // 因此手写重写，按内容比较。
}
