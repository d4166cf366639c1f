package org.solmera.plugin.image.media.internal.entity;

/**
 * Why a {@link org.solmera.plugin.image.media.filter.Filter} turns an item down.
 */
public class IncapableCause {
}
