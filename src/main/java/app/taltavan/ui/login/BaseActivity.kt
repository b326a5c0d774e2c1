/*
 * Base for screens driven by a view binding: onCreate inflates the subclass's binding and makes
 * its root the content view, so binding is usable only after super.onCreate returns.
 */
package app.taltavan.ui.login
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB
    abstract fun inflateLayout(layoutInflater: LayoutInflater): VB
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateLayout(layoutInflater)
        setContentView(binding.root)
    }
}
