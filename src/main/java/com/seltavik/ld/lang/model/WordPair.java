package com.seltavik.ld.lang.model;

/**
 * A pair of the match games: a target meaning with its base meaning or its image, held as an
 * ImageWord card holds them.
 */
public class WordPair extends ImageWord {
}
