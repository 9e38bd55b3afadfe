/*
 * Holds an author's name, which stays null when the name is absent.
 */
package com.lansavio.visualcopyapi.v1.models

data class AuthorDto(

    val name: String? = null,

    )
