package com.solvolio.digitallibrary;

/**
 * The kind of link under a point of a resource display.
 */
public enum ResourceDisplayLinkType {
    NONE,
    RESOURCE_JUMP_REFERENCE,
    RESOURCE_JUMP_POSITION,
    RESOURCE_JUMP_OFFSET,
    RESOURCE_JUMP_ARTICLE,
    IMAGE,
    IMAGE_JUMP_ARTICLE,
    IMAGE_JUMP_POSITION,
    IMAGE_JUMP_REFERENCE,
    TABLE,
    SIDEBAR,
    POPUP,
    REFERENCE,
    COMMAND,
    EXPAND_COLLAPSE
}
