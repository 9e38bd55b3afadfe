// Stand-in for firebase-common-ktx's Firebase entry point, which the Firebase stand-ins extend (see /work/brief/firebase.md).
package com.google.firebase.ktx

object Firebase
