/*
 * Interface with no members, usable only as a type tag.
 */
package e.d.contracts

interface Marker
