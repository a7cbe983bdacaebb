package io.welteza.sdk.failsafe

/** Legacy Path-C edge-node seed; ignored. */
@Deprecated("Legacy f.eg Path-C seeds are ignored; use signed dseeds/segments delivery")
class EdgeNodeSeed
