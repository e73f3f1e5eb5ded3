// Stand-in for FancyShowCaseView's listener: called when a FancyShowCaseQueue has shown its last view.
package me.toptas.fancyshowcase.listener

interface OnCompleteListener {
    fun onComplete()
}
