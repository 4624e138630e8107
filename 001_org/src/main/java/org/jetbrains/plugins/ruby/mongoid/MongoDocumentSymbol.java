/*
 * Represents a Ruby class that includes Mongoid as a class symbol. Its implicit includes and its
 * implicit extends both hold the symbol found for the module Mongoid. MongoidSymbolProvider
 * creates this symbol for such classes, so resolution sees Mongoid's members at both instance and
 * class level.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class MongoDocumentSymbol extends ClassModuleSymbolWithMixins {

    public MongoDocumentSymbol(@NotNull final RContainer container) {
        super(container, null);
    }


    /**
     * Looks the module up by name in the project on each call and appends whatever the lookup
     * returns; both implicit lists are built from it.
     */
    protected static void includeMongoidModule(final Project project, final Collection<Symbol> resultCollection) {
        resultCollection.add(SymbolUtil.findSymbol(project, Type.MODULE, "Mongoid", null));
    }

    @Override
    @NotNull
    public Collection<Symbol> getImplicitIncludes() {
        Collection<Symbol> result = new ArrayList<Symbol>();

        includeMongoidModule(getProject(), result);
        
        return result;
    }

    @Override
    @NotNull
    public Collection<Symbol> getImplicitExtends() {
        Collection<Symbol> result = new ArrayList<Symbol>();

        includeMongoidModule(getProject(), result);

        return result;
    }

    @Override
    public String toString() {
        return "Mongo document " + getName();
    }
}
