package com.lansavio.libraryreportsapi.v1.models

/** Lemma information */
class LemmaInfoDto
