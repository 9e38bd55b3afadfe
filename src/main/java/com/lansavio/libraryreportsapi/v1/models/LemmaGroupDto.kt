package com.lansavio.libraryreportsapi.v1.models

/** Lemma group */
class LemmaGroupDto
