/*
 * Card provider subclass, typed with itself, that adds nothing to CardProvider.
 */
package com.dradador.somorio.rainbow7.data;

import com.peldavan.materialList.card.CardProvider;

public class BulbCardProvider extends CardProvider<BulbCardProvider> {

}
