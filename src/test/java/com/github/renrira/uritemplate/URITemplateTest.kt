/*
 * Checks URI template expansion for every operator against one shared variable map, through both
 * URITemplate.expand and URITemplateParser.parseAndExpand, and checks that an unclosed brace
 * raises URITemplateSyntaxException.
 */
package com.github.renrira.uritemplate

import com.github.hal4j.uritemplate.URITemplateSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Test

class URITemplateTest {
    /**
     * keys is a linkedMapOf, so {;keys*} keeps the order semi, dot, comma that the expected string
     * relies on.
     */
    private val vars = mapOf("var" to "value", "hello" to "Hello World!", "path" to "/foo/bar",
        "list" to listOf("red", "green", "blue"), "keys" to linkedMapOf("semi" to ";", "dot" to ".", "comma" to ","),
        "x" to "1024", "y" to "768")

    @Test
    fun expandsEveryOperator() {
        assertEquals("map?1024,768", URITemplate("map?{x,y}").expand(vars).toString())
        // Simple expansion percent-encodes the space and '!', while {+path} on the next line keeps
        // the slashes.
        assertEquals("Hello%20World%21", URITemplateParser.parseAndExpand("{hello}", vars))
        assertEquals("/foo/bar/here", URITemplateParser.parseAndExpand("{+path}/here", vars))
        assertEquals("#value,/foo/bar", URITemplateParser.parseAndExpand("{#var,path}", vars))
        assertEquals("X.red.green.blue", URITemplateParser.parseAndExpand("X{.list*}", vars))
        assertEquals("/value/red,green,blue", URITemplateParser.parseAndExpand("{/var,list}", vars))
        assertEquals(";semi=%3B;dot=.;comma=%2C", URITemplateParser.parseAndExpand("{;keys*}", vars))
        assertEquals("?x=1024&y=768&list=red&list=green&list=blue", URITemplateParser.parseAndExpand("{?x,y,list*}", vars))
        // The & operator continues a query that is already open; this expand overload takes a name
        // followed by its value.
        assertEquals("?a=1&x=1024", URITemplate("?a=1{&x}").expand("x", "1024").toString())
    }

    @Test(expected = URITemplateSyntaxException::class)
    fun rejectsUnclosedExpression() {
        URITemplateParser.parseAndExpand("/things/{id", vars)
    }
}
