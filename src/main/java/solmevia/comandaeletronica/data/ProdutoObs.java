/*
 * Holds one selectable observation or composition option for a product and keeps its checked
 * state, quantity and extra charge consistent as the user marks, unmarks or steps it. The first
 * quantity and the first marked state assigned are kept as originals, and later changes are
 * measured against them. For plain options, marking only flips the flag. For composite ones (a
 * non-zero composite id), marcarDesmarcar and AdicionaRetira move the quantity between zero, the
 * original and steps above it, and an optional divisor scales each step. Every quantity change
 * refreshes the short description built from the quantity, the unit and the step count.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.CheckBoxItemBase;
import solmevia.comandaeletronica.common.Global;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProdutoObs  extends CheckBoxItemBase implements Serializable {
    
    /**
     * Lets setMarcado record the original marked state only on its very first call.
     */
    private boolean _isMarcadoSet = false;
    
    private int _idObservacao = 0;

    public int getIdObservacao() {
        return _idObservacao;
    }

    public void setIdObservacao(int value) {
        _idObservacao = value;
    }    

    private int _idProduto = 0;

    public int getIdProduto() {
        return _idProduto;
    }

    public void setIdProduto(int value) {
        _idProduto = value;
    }    
    
    private String _descricao = "";

    public String getDescricao() {
        return _descricao;
    }

    public void setDescricao(String value) {
        _descricao = value;
    }    

    
    private String _unidade = "";

    public String getUnidade() {
        return _unidade;
    }

    public void setUnidade(String value) {
        _unidade = value;
    }    
    
    
    /**
     * Rebuilt on every read, not only on set, because marcar and desmarcar reset the step counter
     * after setQuantidade has already refreshed the text.
     */
    private String _descricaoAuxiliar = "";

    public String getDescricaoAuxiliar() {
        AtualizaDescricaoComplementar();
        return _descricaoAuxiliar;
    }    

    
    /**
     * Size of one step in quantity units; zero means the step value is added to the quantity
     * directly.
     */
    private BigDecimal _divisor = BigDecimal.ZERO;

    public BigDecimal getDivisor() {
        return _divisor;
    }

    public void setDivisor(BigDecimal value) {
        _divisor = value;
    }    
    
    
    private BigDecimal _quantidade = BigDecimal.ZERO;

    public BigDecimal getQuantidade() {
        return _quantidade;
    }

    public void setQuantidade(BigDecimal value) {
        _quantidade = value;
        // The first non-zero quantity becomes the original quantity
        if (getQuantidadeOriginal().compareTo(BigDecimal.ZERO) == 0)
            setQuantidadeOriginal(_quantidade);
        
        AtualizaDescricaoComplementar();
    }    
    
    /**
     * Written only through setQuantidade, and a later reset of the quantity to zero does not clear
     * it, so marcar can always restore it.
     */
    private BigDecimal _quantidadeOriginal = BigDecimal.ZERO;

    public BigDecimal getQuantidadeOriginal() {
        return _quantidadeOriginal;
    }

    private void setQuantidadeOriginal(BigDecimal value) {
        _quantidadeOriginal = value;
    }    
    
    
    /**
     * Extra charge per step above the original; it is multiplied by the step counter to give the
     * additional value.
     */
    private BigDecimal _valorIncrementoComposicao = BigDecimal.ZERO;

    public BigDecimal getValorIncrementoComposicao() {
        return _valorIncrementoComposicao;
    }

    public void setValorIncrementoComposicao(BigDecimal value) {
        _valorIncrementoComposicao = value;
    }    

    private BigDecimal _valorComposicao = BigDecimal.ZERO;

    public BigDecimal getValorComposicao() {
        return _valorComposicao;
    }

    public void setValorComposicao(BigDecimal value) {
        _valorComposicao = value;
    }    

    
    private int _idProdutoComposto = 0;

    public int getIdProdutoComposto() {
        return _idProdutoComposto;
    }

    public void setIdProdutoComposto(int value) {
        _idProdutoComposto = value;
    }    

    private int _idProdutoComposicao = 0;

    public int getIdProdutoComposicao() {
        return _idProdutoComposicao;
    }

    public void setIdProdutoComposicao(int value) {
        _idProdutoComposicao = value;
    }    
    
    
    private boolean _exibeVendaFacil = false;

    public boolean getExibeVendaFacil() {
        return _exibeVendaFacil;
    }

    public void setExibeVendaFacil(boolean value) {
        _exibeVendaFacil = value;
    }    
    
    
    private boolean _isMarcado = false;

    public boolean IsMarcado() {
        return _isMarcado;
    }

    /**
     * Each call also pushes the flag into the inherited checked state through setChecked.
     */
    public void setMarcado(boolean value) throws Exception {
        _isMarcado = value;
        if (!_isMarcadoSet) {
            setMarcadoOriginal(_isMarcado);
        }
        _isMarcadoSet = true;
        
        this.setChecked(value);        
    }    

    private boolean _isMarcadoOriginal = false;

    public boolean IsMarcadoOriginal() {
        return _isMarcadoOriginal;
    }

    private void setMarcadoOriginal(boolean value) {
        _isMarcadoOriginal = value;
    }    
    
    
    private BigDecimal _valorAdicional = BigDecimal.ZERO;

    public BigDecimal getValorAdicional() {
        return _valorAdicional;
    }

    private void setValorAdicional(BigDecimal value) {
        _valorAdicional = value;
    }    

    /**
     * Items without a composite id only toggle the flag. Composite items first jump to their
     * original quantity or to zero, then AdicionaRetira with a zero step re-derives the marked
     * flag and clears the extra charge when the quantity is zero.
     */
    public void marcarDesmarcar(boolean marcar) throws Exception {
        if (getIdProdutoComposto() == 0)
        {
            setMarcado(marcar);
        }
        else {
            if (marcar) {
                marcar();
            }
            else
                desmarcar();

            AdicionaRetira(BigDecimal.ZERO);
        }
    }
    
    /**
     * Net number of steps taken above the original, clamped at zero, and reset whenever the item
     * is marked or unmarked.
     */
    private BigDecimal _contadorQuantidade = BigDecimal.ZERO;
    
    private void desmarcar() throws Exception {
        setQuantidade(BigDecimal.ZERO);
        _contadorQuantidade = BigDecimal.ZERO;
    }

    private void marcar() {
        setQuantidade(getQuantidadeOriginal());
        _contadorQuantidade = BigDecimal.ZERO;
    }
    
    /**
     * Moves the quantity by passo steps, where positive adds and negative removes, then syncs the
     * marked flag with the result: a zero quantity unmarks and clears the extra charge, and
     * anything else marks.
     */
    public void AdicionaRetira(BigDecimal passo) throws Exception {
        // With a zero quantity and a non-positive step there is nothing to remove, so only the
        // final marking sync runs.
        if (getQuantidade().compareTo(BigDecimal.ZERO) > 0 || passo.compareTo(BigDecimal.ZERO) > 0) { 
            BigDecimal novaQuantidade;

            if (getDivisor().compareTo(BigDecimal.ZERO) > 0) {
                // From zero, any step first restores the original quantity instead of adding to
                // zero.
                if (getQuantidade().compareTo(BigDecimal.ZERO) == 0 ) {
                   setQuantidade(getQuantidadeOriginal());
                }
                else {
                    BigDecimal pQt = getQuantidade();
                    BigDecimal pDiv = getDivisor();

                    // Converts the quantity into a count of divisor units so the step is added in
                    // those units; e.g. quantity 0.5, divisor 0.25 and passo 1 give 2 + 1 = 3
                    // units, so the new quantity is 0.75.
                    BigDecimal auxQuant = pQt.divide(pDiv);
                    auxQuant = auxQuant.add(passo);

                    _contadorQuantidade = _contadorQuantidade.add(passo);

                    if (_contadorQuantidade.compareTo(BigDecimal.ZERO) < 0) {
                        _contadorQuantidade = BigDecimal.ZERO;
                    }

                    // Example: an increment of 2.00 with a counter of 3 gives an additional value
                    // of 6.00.
                    setValorAdicional(getValorIncrementoComposicao().multiply(_contadorQuantidade));

                    novaQuantidade = auxQuant.multiply(pDiv);
                    
                    // The quantity never settles below the original, because a step that would go
                    // under it unmarks, which drops the quantity to zero; e.g. original 2,
                    // quantity 2 and passo -1 give 1, and the item ends at zero.
                    if (novaQuantidade.compareTo(getQuantidadeOriginal()) < 0) {
                        if (IsMarcado()) {
                            desmarcar();
                        }
                    }
                    else {
                        // marcar restores the original quantity and zeroes the counter before the
                        // new quantity is written over it.
                        if (!IsMarcado()) {
                            marcar();
                        }

                        setQuantidade(novaQuantidade);
                    }
                }
            }
            else {
                // Without a divisor, only quantities with scale zero can be stepped; any scale
                // above zero throws, including a value such as 1.0.
                if (getQuantidade().scale()  > 0) {
                    throw new Exception("Sem divisor configurado não é possível alterar a quantidade para itens fracionados!");
                }

                if (getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
                    setQuantidade(getQuantidadeOriginal());
                } else {
                    _contadorQuantidade = _contadorQuantidade.add(passo);
                    
                    if (_contadorQuantidade.compareTo(BigDecimal.ZERO) < 0) {
                        _contadorQuantidade = BigDecimal.ZERO;
                    }
                    setValorAdicional(getValorIncrementoComposicao().multiply(_contadorQuantidade));
                    
                    // Example: quantity 2 with passo 1 gives 3, because here the step is in whole
                    // quantity units.
                    novaQuantidade = getQuantidade().add(passo);
                    
                    if (novaQuantidade.compareTo(getQuantidadeOriginal()) < 0) {
                        if (IsMarcado()) {
                            desmarcar();
                        }
                    } else {
                        if (!IsMarcado()) {
                            marcar();
                        }
                        setQuantidade(novaQuantidade);
                    }
                }
            }

            AtualizaDescricaoComplementar();
        }

        if (getQuantidade().compareTo(BigDecimal.ZERO) == 0)
        {
            setMarcado(false);
            setValorAdicional(BigDecimal.ZERO);
        } else 
            setMarcado(true);
    }
        
    /**
     * A description is built only for a positive quantity; otherwise the text is empty.
     */
    private void AtualizaDescricaoComplementar() 
    {
        if (getQuantidade().compareTo(BigDecimal.ZERO) > 0) {
            if (getDivisor().compareTo(BigDecimal.ZERO) > 0) {
                // With a divisor, the text is the quantity in the "0.000" pattern plus the trimmed
                // lower-case unit in parentheses, prefixed by "+" and the step counter once steps
                // have been added.
                String desc = "(" + Global.FormatNumber(getQuantidade().floatValue(), "0.000") + " " + getUnidade().toLowerCase().trim() + ")";

                if (_contadorQuantidade.compareTo(BigDecimal.ZERO) > 0) {
                    desc = "+" + Global.FormatNumber(_contadorQuantidade.floatValue(), "0") + " " + desc;
                }
                
                _descricaoAuxiliar = desc;
            } else {
                // Without a divisor, the unit follows the number with no space and is not trimmed;
                // quantities with scale zero use the "0" pattern, and others use "0.000".
                if (getQuantidade().scale() == 0)
                    _descricaoAuxiliar = Global.FormatNumber(getQuantidade().floatValue(), "0") + getUnidade().toLowerCase();
                else
                    _descricaoAuxiliar = Global.FormatNumber(getQuantidade().floatValue(), "0.000") + getUnidade().toLowerCase();
            }
        } else {
            _descricaoAuxiliar = "";
        }
    }
    
    /**
     * Two options are equal when both are exactly this class and share the observation id,
     * whatever their product, quantity or marked state.
     */
    @Override
    public boolean equals(Object o) 
    {
        boolean igual = false;
        
        if (o.getClass() == ProdutoObs.class)
        {
            ProdutoObs po = (ProdutoObs) o;
            
            if (this.getIdObservacao() == po.getIdObservacao())
                igual = true;
        }
        
        return igual;
    }

    @Override
    public int hashCode() {
        // Hashes the same observation id that equals compares, so the two stay consistent.
        return getIdObservacao();
    }
    
}
