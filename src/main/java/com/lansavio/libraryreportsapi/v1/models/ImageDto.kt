package com.lansavio.libraryreportsapi.v1.models

/** Image attached to a report item. */
class ImageDto
