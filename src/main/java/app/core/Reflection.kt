/*
 * Static companion functions forward each reflection request to one ReflectionFactory, chosen once
 * when the companion initializes. The init block tries to load a fuller implementation by class
 * name. If that class is absent or unusable, it keeps the base ReflectionFactory, so callers see
 * the same API either way. Each forwarding function only reads reflectionFactory, so its behaviour
 * depends wholly on that choice. @JvmStatic and @JvmField let Java call these members as plain
 * statics.
 */
package app.core

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2

/**
 * Static entry points that delegate to the reflection factory.
 */
abstract class Reflection {
  companion object {
    @JvmField
    val reflectionFactory: ReflectionFactory

    // Uses the full reflection implementation when it is on the classpath, else the basic factory.
    init {
      // Stays null when any of the four caught failures occurs, and that null is what selects the
      // base factory at the end of the block.
      var factory: ReflectionFactory? = null
      try {
        // ClassCastException covers a loaded class that is not a ReflectionFactory. Exceptions
        // outside the four caught types, such as a runtime exception from the constructor, escape
        // the initializer.
        factory = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance() as ReflectionFactory
      } catch (e: ClassCastException) {
      } catch (e: ClassNotFoundException) {
      } catch (e: InstantiationException) {
      } catch (e: IllegalAccessException) {
      }
      reflectionFactory = factory ?: ReflectionFactory()
    }

    @JvmField
    val emptyKClassArray: Array<ClassReference> = emptyArray()

    @JvmStatic
    fun function(f: FunctionReference): FunctionReferenceType =
      reflectionFactory.function(f)

    @JvmStatic
    fun property0(p: PropertyReference0): InstanceProvider =
      reflectionFactory.property0(p)

    @JvmStatic
    fun property1(p: PropertyReference1): Property1Type =
      reflectionFactory.property1(p)

    @JvmStatic
    fun property2(p: PropertyReference2): Property2Type =
      reflectionFactory.property2(p)

    @JvmStatic
    fun mutableProperty0(p: MutablePropertyReference0): PropertyAccessor =
      reflectionFactory.mutableProperty0(p)

    @JvmStatic
    fun mutableProperty1(p: MutablePropertyReference1): MutableProperty1Type =
      reflectionFactory.mutableProperty1(p)

    @JvmStatic
    fun mutableProperty2(p: MutablePropertyReference2): MutableProperty2Type =
      reflectionFactory.mutableProperty2(p)

    @JvmStatic
    fun renderBuffer(p: ArityAware): String =
      reflectionFactory.renderBuffer(p)

    @JvmStatic
    fun renderLambda(p: Lambda<*>): String =
      reflectionFactory.renderLambda(p)

    @JvmStatic
    fun classOf(jClass: Class<*>): ClassReference {
      return reflectionFactory.classOf(jClass)
    }

    @JvmStatic
    fun classFor(jClass: Class<*>): DeclarationContainer =
      reflectionFactory.classFor(jClass, "")
  }

}
