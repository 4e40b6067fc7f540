/*
 * Writes each edit of the ingredients text field into the ingredients state through
 * setIngredients.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

internal class IngredientsChangeAction(
    private val ingredients: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        ingredients.setIngredients(it)
    }
}
