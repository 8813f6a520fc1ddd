// Stand-in for Firebase's Kotlin entry object (stubs/): it only carries the extension properties.
package com.google.firebase.ktx

object Firebase
