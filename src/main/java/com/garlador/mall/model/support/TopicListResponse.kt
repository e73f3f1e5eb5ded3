/*
 * Holds one support topic's id, text and creation time string; as a plain class, its equality
 * compares references.
 */
package com.garlador.mall.model.support

class TopicListResponse(val created_at: String, val id: Int, val topic: String)
