/*
 * Has no fields or methods; only its type carries any meaning.
 */
package beit.mikdash.hordus.model;

public class StartProgressSpinnerEvent {

}
