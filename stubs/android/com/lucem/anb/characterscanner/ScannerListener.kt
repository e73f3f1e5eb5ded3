// Stand-in for characterscanner's listener: receives the text read and the scanner's state changes.
package com.lucem.anb.characterscanner

interface ScannerListener {
    fun onDetected(detections: String)
    fun onStateChanged(state: String, code: Int)
}
