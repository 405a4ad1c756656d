package solmevia.comandaeletronica;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import solmevia.comandaeletronica.activities.Principal;

/**
 * The start command (README): starts the app from its launcher on the stand-in database with its
 * sample data, prints what the main screen shows and saves it to target/principal.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp extends Teste {
    @Test
    public void iniciaApp() throws Exception {
        Principal p = principal();
        espera(() -> !texto(p, R.id.lblStatusServidor).isEmpty());
        System.out.println("Mesa " + texto(p, R.id.lblMesa) + ", Comanda " + texto(p, R.id.lblNoComanda)
                + ", pedido " + texto(p, R.id.lblStatusPedido) + ", servidor " + texto(p, R.id.lblStatusServidor));
        View tela = p.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        try (FileOutputStream out = new FileOutputStream("target/principal.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Tela salva em target/principal.png");
    }
}
