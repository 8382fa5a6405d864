/*
 * Empty open base type for the model that page holders are bound with.
 */
package com.taldeno.venues.adapters

open class PageModel
