/*
 * Loads and holds the Financial Lock state shared by the dashboard and permission setup screens.
 * The status comes from a flow watched for the ViewModel's lifetime, and each new status also
 * triggers refresh, which reads permissions and recent transactions again.
 */
package com.pelvafen.app.presentation.screens.financial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvafen.app.domain.model.FinancialLockStatus
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.usecase.GetFinancialLockStatusUseCase
import com.pelvafen.app.domain.usecase.MonitorFinancialTransactionsUseCase
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Starts with every permission false and no transactions until the first refresh completes.
 */
data class FinancialLockUiState(
    val status: FinancialLockStatus = FinancialLockStatus(),
    val recentTransactions: List<FinancialTransaction> = emptyList(),
    val permissions: GetFinancialLockStatusUseCase.PermissionState =
        GetFinancialLockStatusUseCase.PermissionState(false, false, false)
)

class FinancialLockViewModel @Inject constructor(
    private val financialRepository: FinancialRepository,
) : ViewModel() {

    /**
     * Built here from the repository rather than injected.
     */
    private val getPermissionState = GetFinancialLockStatusUseCase(financialRepository)

    private val _uiState = MutableStateFlow(FinancialLockUiState())
    val uiState: StateFlow<FinancialLockUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            MonitorFinancialTransactionsUseCase(financialRepository).observe().collect { status ->
                _uiState.update { it.copy(status = status) }
                refresh()
            }
        }
    }

    /** Reads the permissions and recent transactions again, e.g. when the screen comes back. */
    fun refresh() {
        // Each call launches its own coroutine, so overlapping refreshes may finish in any order
        // and the last to finish wins.
        viewModelScope.launch {
            val permissions = getPermissionState()
            // Anything but Success keeps the list already shown rather than emptying it.
            val transactions = (financialRepository.getRecentTransactions() as? Resource.Success)?.data
            _uiState.update {
                it.copy(permissions = permissions, recentTransactions = transactions ?: it.recentTransactions)
            }
        }
    }
}
